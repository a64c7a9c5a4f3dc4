package yo.location.ui.mp.properties

import androidutil.TitleActivity
import i18n.I18n

class LocationPropertiesActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Location")
}
