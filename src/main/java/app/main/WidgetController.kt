package app.main

import analytics.Analytics
import android.appwidget.AppWidgetManager
import android.content.Intent
import rs.core.log

/**
 * A widget tap: its location and moment arrive through MainActivityInput, so only the widget is
 * recorded here.
 */
class WidgetController(private val fragment: MainFragment) {
    fun handleIntent(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        log("WidgetController", "opened from widget $widgetId, appReady=" + fragment.isAppReady)
        Analytics.logEvent("widget_open")
    }
}
