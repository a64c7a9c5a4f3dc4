#!/bin/sh
# Until the whole tree builds, the compiler reads a copy of src/main/java made of links, less the
# folders named in src/build/excluded.
set -e
target="$1"
rm -rf "$target/src"
mkdir -p "$target"
cp -rs "$(pwd)/src/main/java" "$target/src"
sed -e 's/#.*//' -e '/^ *$/d' src/build/excluded | while read -r path; do
    rm -rf "$target/src/$path"
done
