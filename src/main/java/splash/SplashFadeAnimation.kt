package splash

import android.view.View
import rs.core.event.ValueSignal

/**
 * Fades the splash view out; onFinish follows the end of the fade.
 */
class SplashFadeAnimation(private val view: View) {
    val onFinish = ValueSignal<Any?>()

    fun start() {
        view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction { onFinish.dispatch(null) }
    }

    companion object {
        const val DURATION_MS = 500L
    }
}
