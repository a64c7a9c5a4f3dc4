/*
 * Android helper calls for notifications, settings intents, packages, UI mode and keyboard, plus a
 * query splitter; each call is independent and keeps no state.
 */
package rsandroid

import android.app.Activity
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object RsAndroidUtil {
    /**
     * Before Android 8 there are no channels, so a channel is enabled whenever notifications are.
     */
    fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT < 26) return areNotificationsEnabled(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel id that was never created counts as disabled.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        // Any importance except IMPORTANCE_NONE means the channel is on.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun areNotificationsEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Falls back to the app's details page where no location settings screen exists.
     */
    fun createLocationSettingsIntent(activity: Activity): Intent {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // resolveActivity returns null when no installed activity handles the location settings
        // action.
        if (intent.resolveActivity(activity.packageManager) != null) return intent
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    }

    fun isPackageInstalled(activity: Activity, packageName: String): Boolean {
        return try {
            // The lookup throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Splits an already decoded query "a=1&b=2"; a name without "=" maps to "".
     */
    fun parseQuery(query: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // Null and "" both give an empty map.
        if (query.isNullOrEmpty()) return map
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            // Splits each pair at its first '=': "a=1=2&b&&c=" gives a to "1=2", b to "" and c to
            // "". Empty pairs are skipped, and a repeated name keeps its last value in its first
            // position.
            map[pair.substringBefore('=')] = pair.substringAfter('=', "")
        }
        return map
    }

    fun isTv(context: Context): Boolean {
        val manager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun assertTrue(value: Boolean, message: String) {
        // Throws IllegalStateException with message when value is false.
        check(value) { message }
    }

    fun hasPhysicalKeyboard(): Boolean {
        val keyboard = Resources.getSystem().configuration.keyboard
        // Reads the system configuration; only QWERTY and 12-key keyboards count.
        return keyboard == Configuration.KEYBOARD_QWERTY || keyboard == Configuration.KEYBOARD_12KEY
    }
}
