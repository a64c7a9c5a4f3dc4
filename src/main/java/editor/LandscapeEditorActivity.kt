/*
 * A minimal editor screen: its title names the sky or landscape editor above the intent's data
 * URI, and Done returns RESULT_OK with that URI and param_landscape_updated set to true.
 */
package editor

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n

class LandscapeEditorActivity : TitleActivity() {
    override fun getTitleText(): String {
        val screen = intent.getStringExtra("EXTRA_SCREEN")
        // Any screen id other than the sky's, including a missing extra, gives the landscape
        // title.
        return I18n.translate(if (screen == EditorScreen.SKY_EDITOR.id) "Sky" else "Landscape") + "\n" + intent.dataString
    }

    override fun createContent(title: TextView): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(title)
        val done = Button(this)
        done.text = I18n.translate("Done")
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().setData(intent.data).putExtra("param_landscape_updated", true))
            finish()
        }
        layout.addView(done)
        return layout
    }
}
