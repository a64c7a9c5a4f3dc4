package yo.location.ui.mp.properties

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

class LocationPropertiesActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate("Location")
        setContentView(view)
    }
}
