package app.main

import android.appwidget.AppWidgetManager
import android.content.Intent

/**
 * A widget's tap opens the main window with the widget's id in the intent.
 */
object WidgetIntents {
    fun isWidgetIntent(intent: Intent): Boolean = intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
}
