package app.main

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The fragment side of MainActivity: the activity forwards its intents, post-resume, focus and
 * back key here.
 */
open class BaseMainFragment : Fragment() {
    private var disposed = false
    private var paused = false

    fun isDisposed(): Boolean = disposed

    fun setDisposed(value: Boolean) {
        disposed = value
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    open fun onNewIntent(intent: Intent) {
    }

    open fun onPostResume() {
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    /**
     * Returns true when the fragment handled the key.
     */
    open fun onBackPressed(): Boolean = false
}
