/*
 * Runs the app once under script control. It builds the MainActivity intent from system
 * properties, starts it through AppStart, and performs the listed actions with one second of
 * looper time after each. It then prints the activity's state, the started activities, the view
 * tree and the recent log lines, and saves a PNG of the window. perform sends each action to a
 * click, a touch, a menu tap, back, a wait or a scenario. dump walks the view hierarchy
 * depth-first.
 */
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.main.AppStart
import app.main.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rs.core.MpLogger
import yo.activity.MainActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app under Robolectric (README, "Start the app"), with the local servers that AppStart
 * runs first. Properties:
 * app.action, app.data, app.type, app.extras (k=v,k=v; true/false and integers are typed),
 * app.seconds (looper time before the actions), app.actions (comma-separated: tap:<view id>,
 * tap:gl, menu:<overflow item id>, back, scenario:<id>, wait:<seconds>), app.qualifiers, app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    /**
     * Reads app.<name>. An unset property gives the default, while a property set to an empty
     * string stays empty.
     */
    private fun prop(name: String, default: String = ""): String = System.getProperty("app.$name") ?: default

    @Test
    fun run() {
        // When app.qualifiers is unset, a 360 by 640 dp mdpi screen is used.
        RuntimeEnvironment.setQualifiers(prop("qualifiers", "w360dp-h640dp-mdpi"))
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, MainActivity::class.java).setAction(prop("action", Intent.ACTION_MAIN))
        val data = prop("data")
        val type = prop("type")
        when {
            // Both parts go through setDataAndType, because on Intent setting the data clears the
            // type and setting the type clears the data.
            data.isNotEmpty() && type.isNotEmpty() -> intent.setDataAndType(Uri.parse(data), type)
            data.isNotEmpty() -> intent.data = Uri.parse(data)
            type.isNotEmpty() -> intent.type = type
        }
        // Entries without '=' are dropped, so an empty property adds no extras. For example,
        // "a=1,b=true,c=x" gives Int 1, Boolean true and String "x".
        prop("extras").split(',').filter { it.contains('=') }.forEach {
            // limit 2 keeps any later '=' in the value: "q=a=b" gives key q and value "a=b".
            val (key, value) = it.split('=', limit = 2)
            when {
                // Only the exact lowercase words become Booleans, so "True" is put as a String.
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                else -> intent.putExtra(key, value)
            }
        }
        // Seconds to milliseconds: the default 6 gives 6000 and 0.5 gives 500.
        val app = AppStart(intent, (prop("seconds", "6").toDouble() * 1000).toLong())
        val activity = app.activity
        // Entries are trimmed and empty ones are skipped, so "tap:x, ,back" runs two actions.
        prop("actions").split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { action ->
            println("AppRun action: $action")
            perform(app, action)
            idle(1000)
        }
        println("=== activity: finishing=" + activity.isFinishing + ", lock screen=" + activity.isShowingOnLockScreen() + " ===")
        println("=== last toast: " + ShadowToast.getTextOfLatestToast() + ", last dialog showing: " + ShadowDialog.getLatestDialog()?.isShowing + " ===")
        // The sequence ends when nextStartedActivity returns null, after it has taken every queued
        // start.
        println("=== started: " + generateSequence { shadowOf(activity).nextStartedActivity }.toList() + " ===")
        println("=== view tree ===")
        dump(activity.window.decorView, 0)
        println("=== log ===")
        MpLogger.recentLines().forEach { println(it) }
        val png = File(prop("png", "target/apprun.png"))
        val root = activity.window.decorView
        // Each side is at least 1, because createBitmap rejects a zero width or height, as in an
        // unlaid-out window.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates the output directory if it is missing, before the stream opens.
        png.parentFile?.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: " + png.absolutePath + " (" + bitmap.width + "x" + bitmap.height + ") ===")
    }

    private fun perform(app: AppStart, action: String) {
        val name = action.substringBefore(':')
        // An action without ':' such as "back" keeps its whole text as the name and gets "" as the
        // argument.
        val arg = action.substringAfter(':', "")
        when (name) {
            "tap" -> if (arg == "gl") tapCenter(app.fragment.win.screen.glView) else {
                // The argument is a field name in the app's R.id, found by reflection; an unknown
                // name throws NoSuchFieldException.
                val id = yo.app.R.id::class.java.getField(arg).getInt(null)
                checkNotNull(app.activity.findViewById<View>(id)) { "no view $arg" }.performClick()
            }
            "menu" -> app.tapItem(arg)
            "back" -> @Suppress("DEPRECATION") app.activity.onBackPressed()
            "wait" -> idle((arg.toDouble() * 1000).toLong())
            "scenario" -> println("AppRun: scenario $arg started=" + app.fragment.win.screen.stage.scene.landscape.view?.runScenario(arg))
            else -> println("AppRun: unknown action $action")
        }
    }

    private fun tapCenter(view: View) {
        // A tap at the view's centre: a down event and an up event at the same point, 50 ms apart.
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun dump(view: View, depth: Int) {
        // getResourceEntryName throws for ids that do not come from resources, and such views
        // print without an id.
        val id = if (view.id != View.NO_ID) try {
            " #" + view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            ""
        } else ""
        val visibility = when (view.visibility) {
            View.GONE -> " GONE"
            View.INVISIBLE -> " INVISIBLE"
            else -> ""
        }
        val text = if (view is TextView) " \"" + view.text + "\"" else ""
        // Two spaces of indent per depth, then the class, #id, visibility, [left,top,widthxheight]
        // and any quoted text.
        println("  ".repeat(depth) + view.javaClass.simpleName + id + visibility + " [" + view.left + "," + view.top + "," + view.width + "x" + view.height + "]" + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
        }
    }
}
