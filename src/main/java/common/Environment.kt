package common

import platform.Platform

object Environment {
    private var isDebug = false

    /**
     * Set by a host that runs in kiosk mode.
     */
    var isKiosk = false

    var isDevelopment = false

    /**
     * Debug tools may move the camera only in a debug environment.
     */
    val isDebugCamera: Boolean
        get() = isDebug

    val isTv: Boolean
        get() = Platform.isTv()

    val isTestBuild: Boolean
        get() = Platform.isTestMode()

    fun setDebug(value: Boolean) {
        isDebug = value
    }
}
