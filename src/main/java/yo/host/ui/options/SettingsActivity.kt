/*
 * Settings screen built as a title and a list: two switches that change display options at once,
 * then one button per ACTIONS entry that closes the screen with that entry's number as the result
 * code.
 */
package yo.host.ui.options

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n
import yo.core.options.GeneralOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions

/**
 * Each entry closes the screen with its action as the result code, which MainFragment performs.
 * The switches set the system bar options at once.
 */
class SettingsActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Settings")

    override fun createContent(title: TextView): View {
        // Checked means full screen, so the switch shows and writes the opposite of the hud's
        // visibility, then applies the options.
        val fullScreen = createSwitch("Full screen", !UiOptions.hud.isVisible) {
            UiOptions.hud.isVisible = !it
            YoModel.options.apply()
        }
        val immersive = createSwitch("Immersive mode", GeneralOptions.isImmersive()) { GeneralOptions.setImmersive(it) }
        val entries = ACTIONS.map { (label, action) -> createButton(label) { finishWith(action) } }
        return createList(title, fullScreen, immersive, *entries.toTypedArray())
    }

    private fun createSwitch(label: String, isChecked: Boolean, onChange: (Boolean) -> Unit): Switch {
        val view = Switch(this)
        view.text = I18n.translate(label)
        view.isChecked = isChecked
        view.setOnCheckedChangeListener { _, checked -> onChange(checked) }
        return view
    }

    companion object {
        /**
         * Pairs of label and result code, in display order; the code is what the caller receives
         * when that entry is tapped.
         */
        private val ACTIONS = listOf(
            "Buy Unlimited" to 1, "Debug" to 5, "Wallpaper" to 7, "Ad consent" to 8,
            "Update" to 9, "Rate" to 10, "Report weather" to 11
        )
    }
}
