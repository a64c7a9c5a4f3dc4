package yo.weather.ui.mp

import androidutil.TitleActivity
import i18n.I18n

/**
 * The weather alerts of the location in the extra "abstractId".
 */
class WeatherAlertListActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Weather alerts") + "\n" + intent.getStringExtra("abstractId")
}
