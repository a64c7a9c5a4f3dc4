/*
 * Shows a full-screen alarm panel over the main fragment's layout when an alarm starts or an alarm
 * intent arrives. The dismiss button, the back key, onStop and dispose remove it. The panel
 * reference is the only state: showPanel adds nothing while one is up, and dismiss clears it and
 * also clears the lock-screen display if the activity is showing there.
 */
package app.main

import alarm.Alarm
import android.content.Intent
import android.graphics.Color
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import i18n.I18n
import rs.core.log
import yo.activity.MainActivity
import yo.app.R
import java.util.Date

class AlarmController(private val fragment: MainFragment) {
    private var panel: View? = null

    fun onAlarmStarted(alarm: Alarm) {
        log("AlarmController", "onAlarmStarted id=" + alarm.id)
        showPanel()
    }

    fun handleIntent(intent: Intent) {
        log("AlarmController", "handleIntent " + intent.action)
        showPanel()
    }

    /**
     * The panel stays: the lock screen pauses the activity while the alarm shows over it.
     */
    fun onPause() {
    }

    /**
     * Once the window is hidden, the alarm is no longer shown here, as MainFragment drops alarms
     * that come while stopped.
     */
    fun onStop() {
        dismiss()
    }

    fun onBackPressed(): Boolean {
        // With no panel up, the back key is left unhandled here.
        if (panel == null) {
            return false
        }
        dismiss()
        return true
    }

    fun dispose() {
        dismiss()
    }

    private fun showPanel() {
        // A second alarm while the panel is up keeps the one panel, with the time it first showed.
        if (panel != null) {
            return
        }
        val context = fragment.requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setBackgroundColor(Color.argb(0xCC, 0, 0, 0))
        // Clickable, so touches on the dimmed background are consumed by the panel instead of
        // reaching the views beneath.
        layout.isClickable = true
        val text = TextView(context)
        text.setTextColor(Color.WHITE)
        text.textSize = 32f
        text.gravity = Gravity.CENTER
        // The time shown is when the panel opened, in the device's 12- or 24-hour format.
        text.text = I18n.translate("Alarm") + "\n" + DateFormat.getTimeFormat(context).format(Date())
        layout.addView(text)
        val button = Button(context)
        button.text = I18n.translate("Dismiss")
        button.setOnClickListener { dismiss() }
        layout.addView(button)
        // Throws IllegalStateException when the fragment's view has no R.id.main FrameLayout.
        val root = checkNotNull(fragment.requireView().findViewById<FrameLayout>(R.id.main))
        root.addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        panel = layout
    }

    private fun dismiss() {
        val view = panel ?: return
        // Cleared before removal, so a second call, for example from back and then onStop, returns
        // at once.
        panel = null
        (view.parent as FrameLayout?)?.removeView(view)
        val activity = fragment.activity
        if (activity is MainActivity && activity.isShowingOnLockScreen()) {
            activity.clearShowOnLockScreen()
        }
    }
}
