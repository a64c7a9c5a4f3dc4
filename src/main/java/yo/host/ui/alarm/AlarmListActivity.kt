package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

/**
 * The alarms; the intent's data names the alarm to show, if any.
 */
class AlarmListActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate("Alarms")
        setContentView(view)
    }

    companion object {
        fun start(activity: Activity, data: Uri?) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = data
            activity.startActivity(intent)
        }

        fun open(activity: Activity) {
            start(activity, null)
        }
    }
}
