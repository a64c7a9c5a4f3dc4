package app.main

import rs.core.log
import rsandroid.RsAndroidUtil

/**
 * Checks for Google Play services at each start of the main window, since they can be disabled
 * while the app is in the background.
 */
class GoogleServicesController(private val fragment: MainFragment) {
    private var started = false

    fun start() {
        if (started) {
            return
        }
        started = true
        if (!RsAndroidUtil.isPackageInstalled(fragment.requireActivity(), "com.google.android.gms")) {
            log("GoogleServicesController", "Google Play services are missing")
        }
    }

    fun stop() {
        started = false
    }

    fun dispose() {
        started = false
    }
}
