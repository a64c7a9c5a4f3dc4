/*
 * Opens the alarm list screen, passing an optional link to one alarm as the intent's data.
 */
package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidutil.TitleActivity
import i18n.I18n

/**
 * The alarms; the intent's data names the alarm to show, if any.
 */
class AlarmListActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Alarms")

    companion object {
        fun start(activity: Activity, data: Uri?) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = data
            activity.startActivity(intent)
        }

        // Passes no data, so the list opens with no alarm named.
        fun open(activity: Activity) {
            start(activity, null)
        }
    }
}
