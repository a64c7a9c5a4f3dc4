package yo.weather.ui.mp

import androidutil.TitleActivity
import i18n.I18n

/**
 * One weather alert: extras "abstractId" (the location) and "alertId".
 */
class WeatherAlertActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Weather alert") + "\n" + intent.getStringExtra("alertId")
}
