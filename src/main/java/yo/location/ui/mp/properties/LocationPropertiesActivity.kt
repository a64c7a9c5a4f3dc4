package yo.location.ui.mp.properties

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n
import yo.lib.mp.model.YoModel

/**
 * The location in the extra "locationId": its name, kept on Save. The result gives the id back, as
 * LocationSearchFragment.parseResult reads it.
 */
class LocationPropertiesActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Location")

    override fun createContent(title: TextView): View {
        val info = checkNotNull(YoModel.locationManager.resolveInfo(intent.getStringExtra("locationId")))
        val name = EditText(this)
        name.setText(info.name)
        return createList(title, name, createButton("Save") {
            info.name = name.text.toString()
            finishWith(RESULT_OK, Intent().putExtra("locationId", info.id))
        })
    }
}
