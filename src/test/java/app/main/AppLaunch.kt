package app.main

import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.ListView
import menu.OverflowItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.app.R
import java.time.Duration

/**
 * Starts the app as AppRun does and plays the user's part.
 */
object AppLaunch {
    fun idle(ms: Long) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun launch(intent: Intent? = null): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(2000)
        return activity
    }

    fun fragmentOf(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment

    fun tapMenuItem(fragment: MainFragment, id: String) {
        fragment.overflowMenuController.open(1)
        idle(500)
        val popup = checkNotNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        val list = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as OverflowItem).id == id }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    /**
     * The back key on the main screen, once the first launch's guide is closed.
     */
    fun leave(activity: MainActivity) {
        @Suppress("DEPRECATION")
        if (fragmentOf(activity).win.guideController.currentGuide != null) activity.onBackPressed()
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle(100)
    }
}
