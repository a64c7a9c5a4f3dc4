/*
 * Reads the device's last known position on each property access and never requests updates.
 * Latitude and longitude query separately, so they may come from different fixes.
 */
package yo.lib.mp.model.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import platform.Platform

/**
 * The device's last known position, NaN while none is known or location access is not granted.
 */
class GeoLocation {
    val latitude: Double
        get() = lastKnown()?.latitude ?: Double.NaN

    val longitude: Double
        get() = lastKnown()?.longitude ?: Double.NaN

    private fun lastKnown(): Location? {
        val context = Platform.getAppContext()
        // Only coarse permission is checked; without it both coordinates are NaN.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        // The passive provider gives a fix other apps obtained, or null when there is none, which
        // reads as NaN.
        return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
    }
}
