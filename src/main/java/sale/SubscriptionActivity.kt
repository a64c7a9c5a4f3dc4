package sale

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import i18n.I18n

class SubscriptionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val title = TextView(this)
        title.text = I18n.translate("Unlimited")
        title.textSize = 24f
        layout.addView(title)
        val text = TextView(this)
        text.text = I18n.translate("No ads, every landscape and more.")
        layout.addView(text)
        val close = Button(this)
        close.text = I18n.translate("Close")
        close.setOnClickListener { finish() }
        layout.addView(close)
        setContentView(layout)
    }

    companion object {
        const val EXTRA_SOURCE = "source"

        fun createIntent(context: Context, source: Int): Intent {
            return Intent(context, SubscriptionActivity::class.java).putExtra(EXTRA_SOURCE, source)
        }
    }
}
