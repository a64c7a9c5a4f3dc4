package yo.host.ui.landscape.card

import androidutil.TitleActivity
import i18n.I18n

/**
 * The card of the landscape in the extra "landscapeId" (an id or a landscape or comment link),
 * with its comments when "openComments" is true.
 */
open class LandscapeCardActivity : TitleActivity() {
    override fun getTitleText(): String =
        I18n.translate(if (intent.getBooleanExtra("openComments", false)) "Comments" else "Landscape") +
            "\n" + intent.getStringExtra("landscapeId")
}
