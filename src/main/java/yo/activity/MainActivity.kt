/*
 * Hosts a single MainFragment in the content view and forwards new intents, post-resume, focus
 * changes and back presses to it. Activity results and configuration changes go out as signals
 * instead. paused is true from creation until the first onResume and again after each onPause.
 * Window flags let the activity show over the lock screen and turn the screen on.
 */
package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.main.ActivityEvent
import app.main.MainFragment
import app.main.OrientationEvent
import rs.core.event.ValueSignal

class MainActivity : FragmentActivity() {
    val onActivityEvent = ValueSignal<ActivityEvent>()
    val onOrientationChange = ValueSignal<OrientationEvent>()
    private var paused = true
    private lateinit var fragment: MainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = supportFragmentManager
        // After recreation the fragment manager already holds the restored fragment, so reusing it
        // avoids adding a second MainFragment.
        val restored = manager.findFragmentById(android.R.id.content) as MainFragment?
        fragment = restored ?: MainFragment()
        if (restored == null) {
            manager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fragment.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        fragment.onPostResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        fragment.onWindowFocusChanged(hasFocus)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back reaches the default handling, which can finish the activity, only when the fragment
        // does not consume it.
        if (!fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is dispatched whatever its request code, so listeners have to filter for
        // themselves.
        super.onActivityResult(requestCode, resultCode, data)
        onActivityEvent.dispatch(ActivityEvent(requestCode, resultCode, data))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientationChange.dispatch(OrientationEvent(newConfig))
    }

    fun isPaused(): Boolean = paused

    /**
     * Infix and binds tighter than ==, so this is true only when both flags are set; either flag
     * alone counts as not showing.
     */
    fun isShowingOnLockScreen(): Boolean = window.attributes.flags and LOCK_SCREEN_FLAGS == LOCK_SCREEN_FLAGS

    fun showOnLockScreen() {
        window.addFlags(LOCK_SCREEN_FLAGS)
    }

    fun clearShowOnLockScreen() {
        window.clearFlags(LOCK_SCREEN_FLAGS)
    }

    fun exit() {
        finish()
    }

    companion object {
        @Suppress("DEPRECATION")
        private const val LOCK_SCREEN_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    }
}
