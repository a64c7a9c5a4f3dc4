#!/bin/sh
# Unpacks the AARs' classes, then has aapt build yo.app.R (and each AAR's own R) and the resource
# package that Robolectric reads.
set -e
target="$1"
framework="$2"
gen="$target/generated-sources/aapt"
mkdir -p "$gen" "$target/aar-res" "$target/test-classes/com/android/tools"
libres=""
packages=""
for f in "$target"/aar/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    unzip -qo -p "$f" classes.jar > "$target/aar/$name.jar"
    if unzip -l "$f" 'res/*' >/dev/null 2>&1; then
        rm -rf "$target/aar-res/$name"
        unzip -qo "$f" 'res/*' AndroidManifest.xml -d "$target/aar-res/$name"
        # aapt reads ids only in their long form, and its framework (Android 10) has no lStar.
        find "$target/aar-res/$name/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' \
            -e 's/<attr name="android:lStar"\/>//g' {} +
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar-res/$name/AndroidManifest.xml" | head -n 1)
        libres="$libres -S $target/aar-res/$name/res"
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $libres \
    -I "$framework" --custom-package yo.app ${packages:+--extra-packages $packages} \
    -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=yo.app
PROPS
