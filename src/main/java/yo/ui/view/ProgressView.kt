/*
 * A horizontal, vertically centred strip with a translucent black background, holding a spinner
 * followed by white text set through setText.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinner with a line of text beside it.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0xCC000000.toInt())
        // 16 dp in pixels, for example 32 px at density 2. It pads all four sides and the space
        // left of the text.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(context))
        textView.setTextColor(0xFFFFFFFF.toInt())
        textView.setPadding(padding, 0, 0, 0)
        addView(textView)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
