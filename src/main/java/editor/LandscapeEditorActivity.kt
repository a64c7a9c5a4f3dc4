package editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import i18n.I18n

class LandscapeEditorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val title = TextView(this)
        val screen = intent.getStringExtra("EXTRA_SCREEN")
        title.text = I18n.translate(if (screen == EditorScreen.SKY_EDITOR.id) "Sky" else "Landscape") + "\n" + intent.dataString
        layout.addView(title)
        val done = Button(this)
        done.text = I18n.translate("Done")
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().setData(intent.data).putExtra("param_landscape_updated", true))
            finish()
        }
        layout.addView(done)
        setContentView(layout)
    }
}
