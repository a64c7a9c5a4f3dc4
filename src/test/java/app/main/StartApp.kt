package app.main

import android.content.Intent
import android.os.Looper.getMainLooper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.activity.MainActivity
import java.time.Duration

fun idle(ms: Long = 1000) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * MainActivity started with [intent] as the system starts it; the app gets ready as the looper runs.
 */
fun startApp(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

val ActivityController<MainActivity>.fragment: MainFragment
    get() = get().supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment
