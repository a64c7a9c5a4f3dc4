package sale

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidutil.TitleActivity
import i18n.I18n

class SubscriptionActivity : TitleActivity() {
    override fun getTitleText(): String = I18n.translate("Unlimited")

    override fun createContent(title: TextView): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        title.textSize = 24f
        layout.addView(title)
        val text = TextView(this)
        text.text = I18n.translate("No ads, every landscape and more.")
        layout.addView(text)
        val close = Button(this)
        close.text = I18n.translate("Close")
        close.setOnClickListener { finish() }
        layout.addView(close)
        return layout
    }

    companion object {
        const val EXTRA_SOURCE = "source"

        fun createIntent(context: Context, source: Int): Intent {
            return Intent(context, SubscriptionActivity::class.java).putExtra(EXTRA_SOURCE, source)
        }
    }
}
