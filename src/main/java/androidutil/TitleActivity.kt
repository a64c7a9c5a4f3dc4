package androidutil

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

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
}
