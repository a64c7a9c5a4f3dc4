package app.main

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import app.scenario.VillageArena
import distribution.ServerHost
import menu.OverflowItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import weatherserver.WeatherServer
import yo.activity.MainActivity
import yo.app.R
import java.time.Duration

fun idle(ms: Long = 200) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

fun View.all(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

inline fun <reified T : View> View.find(test: (T) -> Boolean = { true }): T = all().filterIsInstance<T>().first(test)

/**
 * Taps the button or switch labelled [label] on this screen.
 */
fun Activity.tap(label: String) {
    window.decorView.find<TextView> { it.text == label }.performClick()
    idle()
}

/**
 * The village of a started app, once its actors are at work after [idleMs].
 */
fun village(idleMs: Long = 6000): VillageArena = AppStart(idleMs = idleMs).arena

/**
 * Starts the app as the system does, with [intent] when given, runs the main looper for [idleMs]
 * and plays the user's part. Before the first start, it runs the local servers of stubs/ that the
 * app reaches and points ServerHost's domain at them. A test that drives the activity's lifecycle itself passes its own
 * [controller].
 */
class AppStart(val controller: ActivityController<MainActivity>, idleMs: Long = 1000) {
    constructor(intent: Intent? = null, idleMs: Long = 1000) :
        this(Robolectric.buildActivity(MainActivity::class.java, intent).setup(), idleMs)

    val activity: MainActivity = controller.get()
    val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment
    val arena: VillageArena get() = fragment.win.screen.stage.scene.landscape.view!!.arena

    init {
        // FileProvider keeps its roots in a static cache that outlives a test's data dir; attaching
        // the provider clears it, as a new process starts with it empty.
        val info = ProviderInfo()
        info.authority = "yo.app.fileprovider"
        info.grantUriPermissions = true
        Robolectric.buildContentProvider(FileProvider::class.java).create(info)
        if (idleMs > 0) idle(idleMs)
    }

    /**
     * Idles until [done] holds, for work that finishes on another thread.
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(20)
            idle(100)
        }
        check(done()) { "timed out" }
    }

    fun tapMenuButton(): PopupWindow? {
        activity.findViewById<View>(R.id.menu_button).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    }

    /**
     * Opens the menu and taps the item [id]; returns the popup.
     */
    fun tapItem(id: String): PopupWindow {
        val popup = checkNotNull(tapMenuButton())
        val list = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as OverflowItem).id == id }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
        return popup
    }

    /**
     * Opens the screen of type [T] that the app started last for a result, lets [act] tap in it,
     * and hands its result back as the system does: pause, result, [beforeResume], resume.
     */
    inline fun <reified T : Activity> answerIn(noinline beforeResume: () -> Unit = {}, act: (T) -> Unit) {
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        check(intent.component?.className == T::class.java.name) { intent.toString() }
        val screen = Robolectric.buildActivity(T::class.java, intent).setup().get()
        idle()
        act(screen)
        controller.pause().stop().saveInstanceState(Bundle()).restart()
        shadowOf(activity).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        beforeResume()
        controller.resume()
        idle()
    }

    /**
     * The back key on the main screen, once the first launch's guide is closed.
     */
    fun leave() {
        @Suppress("DEPRECATION")
        if (fragment.win.guideController.currentGuide != null) activity.onBackPressed()
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle(100)
    }

    companion object {
        init {
            ServerHost.serverDomain = "localhost:" + WeatherServer.start()
        }
    }
}
