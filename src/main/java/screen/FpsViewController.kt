/*
 * In debug builds, adds a white TextView next to the GL view. On each one-second timer tick it
 * shows how many frames the render loop counted since the last tick. dispose stops the timer and
 * removes the view.
 */
package screen

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import app.main.MainFragment
import rs.core.MpLogger
import time.Timer

/**
 * In debug builds, shows the frames drawn in the last second over the landscape.
 */
class FpsViewController(private val fragment: MainFragment) {
    private var textView: TextView? = null
    private val timer = Timer(1000L)
    /**
     * Starts at 0, so the first tick counts every frame since the loop began.
     */
    private var lastFrameCount = 0L

    fun start() {
        if (!MpLogger.rd) return
        val view = TextView(fragment.requireContext())
        view.setTextColor(Color.WHITE)
        (fragment.win.screen.glView.parent as ViewGroup).addView(view)
        textView = view
        timer.onTick.add { update() }
        timer.start()
    }

    private fun update() {
        val frameCount = fragment.win.renderer.renderLoop.frameCount
        textView?.text = "fps " + (frameCount - lastFrameCount)
        lastFrameCount = frameCount
    }

    fun dispose() {
        timer.stop()
        textView?.let { (it.parent as ViewGroup).removeView(it) }
        textView = null
    }
}
