package yo.weather.ui.mp

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

/**
 * One weather alert: extras "abstractId" (the location) and "alertId".
 */
class WeatherAlertActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate("Weather alert") + "\n" + intent.getStringExtra("alertId")
        setContentView(view)
    }
}
