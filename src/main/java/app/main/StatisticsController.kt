/*
 * Logs main-window analytics: one start event, then one open event for each intent received
 * between start and dispose.
 */
package app.main

import analytics.Analytics
import android.content.Intent

class StatisticsController {
    private var started = false

    fun start() {
        started = true
        Analytics.logEvent("main_window_start")
    }

    fun onIntent(intent: Intent) {
        if (!started) {
            return
        }
        // The notification category wins over a widget extra; otherwise the intent's action is
        // used, or "none" when it has none.
        val source = when {
            intent.hasCategory("alert_notification") -> "alert_notification"
            WidgetIntents.isWidgetIntent(intent) -> "widget"
            else -> intent.action ?: "none"
        }
        Analytics.logEvent("main_window_open", mapOf("source" to source))
    }

    fun dispose() {
        started = false
    }
}
