package yo.ui.settings

import androidutil.TitleActivity
import i18n.I18n

class WeatherSettingsActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Weather")
}
