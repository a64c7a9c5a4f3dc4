/*
 * Receives the grant results PermissionUiController delivers for a permission request.
 */
package permission

fun interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
