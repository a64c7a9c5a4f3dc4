package yo.host.ui.options

import androidutil.TitleActivity
import i18n.I18n

class SettingsActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Settings")
}
