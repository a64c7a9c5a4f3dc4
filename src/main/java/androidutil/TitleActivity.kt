package androidutil

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import i18n.I18n

/**
 * A plain screen that shows a title, alone or in what [createContent] builds around it.
 */
abstract class TitleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        title.text = getTitleText()
        setContentView(createContent(title))
    }

    protected abstract fun getTitleText(): String

    protected open fun createContent(title: TextView): View = title

    /**
     * The title over [views], one under another.
     */
    protected fun createList(title: TextView, vararg views: View): LinearLayout {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(title)
        views.forEach { layout.addView(it) }
        return layout
    }

    protected fun createButton(label: String, onClick: () -> Unit): Button {
        val button = Button(this)
        button.text = I18n.translate(label)
        button.setOnClickListener { onClick() }
        return button
    }

    /**
     * Closes the screen, giving its caller [resultCode] and [data].
     */
    protected fun finishWith(resultCode: Int, data: Intent? = null) {
        setResult(resultCode, data)
        finish()
    }
}
