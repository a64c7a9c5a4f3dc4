package androidutil

import android.content.Context
import android.os.Build

object WindowUtil {
    /**
     * Android 15 draws the windows of apps that target it edge to edge, behind the system bars.
     */
    fun isEdgeToEdge(context: Context): Boolean =
        Build.VERSION.SDK_INT >= 35 && context.applicationInfo.targetSdkVersion >= 35
}
