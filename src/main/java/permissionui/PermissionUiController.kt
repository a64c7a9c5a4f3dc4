/*
 * Asks the user for runtime permissions through a MainFragment and routes each answer to the
 * callback stored under its request code. request() answers at once when every permission is
 * granted. Otherwise it stores the callback and starts the system prompt. The fragment must
 * forward its onRequestPermissionsResult here, which removes and calls that callback.
 */
package permissionui

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.main.MainFragment
import permission.PermissionCallback

class PermissionUiController(val fragment: MainFragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    /**
     * Permissions already granted are answered at once, without the system prompt.
     */
    fun request(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        val context = fragment.requireContext()
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onResult(IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
            return
        }
        // A second request with the same code replaces the earlier callback, which is then never
        // called.
        callbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
    }

    fun isRequested(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = callbacks.remove(requestCode) ?: return
        // An interrupted prompt gives no results; that counts as denied.
        callback.onResult(if (grantResults.isEmpty()) IntArray(permissions.size) { PackageManager.PERMISSION_DENIED } else grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
