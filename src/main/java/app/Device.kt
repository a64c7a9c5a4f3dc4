package app

import android.os.Build

object Device {
    /**
     * An Android emulator, told by the build properties of its system images.
     */
    fun isEmulation(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
}
