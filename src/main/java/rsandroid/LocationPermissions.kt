/*
 * Supplies the fine and coarse location permission names as one array.
 */
package rsandroid

import android.Manifest

object LocationPermissions {
    fun getPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
