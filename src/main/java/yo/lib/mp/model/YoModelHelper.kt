package yo.lib.mp.model

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import rs.core.severe

object YoModelHelper {
    /**
     * The app's page in the store app, or on the store's site when no store app is there.
     */
    fun openStoreRatePage(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            } catch (e2: ActivityNotFoundException) {
                severe(e2)
            }
        }
    }
}
