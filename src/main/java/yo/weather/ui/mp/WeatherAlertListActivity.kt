package yo.weather.ui.mp

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

/**
 * The weather alerts of the location in the extra "abstractId".
 */
class WeatherAlertListActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate("Weather alerts") + "\n" + intent.getStringExtra("abstractId")
        setContentView(view)
    }
}
