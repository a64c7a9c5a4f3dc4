package yo.host.ui.options

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate("Settings")
        setContentView(view)
    }
}
