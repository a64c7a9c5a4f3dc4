package rslib

import android.content.pm.PackageManager
import base.ContextProvider

object DeviceProfile {
    private var isLandscapeOnly = false

    /**
     * Judged by the leanback feature, which every Android TV device declares.
     */
    val isTv: Boolean
        get() = ContextProvider.getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    fun setLandscapeOnly(value: Boolean) {
        isLandscapeOnly = value
    }
}
