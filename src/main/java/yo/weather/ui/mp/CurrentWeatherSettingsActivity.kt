/*
 * Weather settings with only the home-location entry, under its own title and without Report
 * weather.
 */
package yo.weather.ui.mp

import android.view.View
import android.widget.TextView
import i18n.I18n
import yo.ui.settings.WeatherSettingsActivity

class CurrentWeatherSettingsActivity : WeatherSettingsActivity() {
    override fun getTitleText(): String = I18n.translate("Current weather")

    override fun createContent(title: TextView): View = createList(title, createHomeEntry())
}
