/*
 * Holds the callback that receives a permission request's grant results.
 */
package searchui

class PermissionRequest(private val callback: (IntArray) -> Unit) {
    fun onResult(grantResults: IntArray) {
        callback(grantResults)
    }
}
