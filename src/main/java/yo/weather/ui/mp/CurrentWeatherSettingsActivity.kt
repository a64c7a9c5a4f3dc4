package yo.weather.ui.mp

import androidutil.TitleActivity
import i18n.I18n

class CurrentWeatherSettingsActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Current weather")
}
