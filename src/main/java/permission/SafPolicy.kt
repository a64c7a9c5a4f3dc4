package permission

import android.os.Build

/**
 * From Android 11 the app reaches shared storage only through folders the user grants with the
 * Storage Access Framework.
 */
object SafPolicy {
    fun isRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
