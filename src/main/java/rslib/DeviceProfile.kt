package rslib

import android.content.pm.PackageManager
import base.ContextProvider

object DeviceProfile {
    /**
     * Judged by the leanback feature, which every Android TV device declares.
     */
    val isTv: Boolean
        get() = ContextProvider.getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /**
     * Nothing here follows the orientation lock.
     */
    fun setLandscapeOnly(value: Boolean) {
    }
}
