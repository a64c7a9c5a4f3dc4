package yo.host.ui.landscape.card

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import i18n.I18n

/**
 * The card of the landscape in the extra "landscapeId" (an id or a landscape or comment link),
 * with its comments when "openComments" is true.
 */
class LandscapeCardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = I18n.translate(if (intent.getBooleanExtra("openComments", false)) "Comments" else "Landscape") +
            "\n" + intent.getStringExtra("landscapeId")
        setContentView(view)
    }
}
