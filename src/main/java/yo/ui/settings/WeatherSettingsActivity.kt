package yo.ui.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

/**
 * The weather settings of the selected location. An entry that changes a setting returns data, so
 * that the caller reloads the locations; Report weather returns 1.
 */
open class WeatherSettingsActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Weather")

    override fun createContent(title: TextView): View =
        createList(title, createHomeEntry(), createButton("Report weather") { finishWith(1) })

    /**
     * Makes the selected location the home one.
     */
    protected fun createHomeEntry(): View = createButton("Home location") {
        val manager = YoModel.locationManager
        manager.setHome(checkNotNull(manager.resolveId(manager.selectedId ?: LocationManager.HOME_ID)))
        finishWith(RESULT_OK, Intent())
    }
}
