/*
 * Stands in for the ad network SDK's full-screen ad screen: a plain placeholder over the app for
 * the shown NetworkAd. Its Close button closes the ad, unrewarded, and the app is called back.
 */
package ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

class AdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = FrameLayout(this)
        layout.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A))
        val label = TextView(this)
        label.text = "Ad"
        label.setTextColor(Color.WHITE)
        layout.addView(label, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        val close = Button(this)
        close.id = android.R.id.closeButton
        close.text = "Close"
        close.setOnClickListener { finish() }
        layout.addView(close, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(layout)
    }

    override fun finish() {
        NetworkAd.shown?.close(rewarded = false)
        super.finish()
    }
}
