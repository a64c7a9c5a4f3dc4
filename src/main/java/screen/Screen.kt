package screen

import android.content.Context
import input.AndroidKeyEvent
import landscapeload.LandscapeLoadTask
import renderer.GlView
import renderer.Renderer
import rs.core.event.Event
import rs.core.event.ValueSignal
import rs.core.log
import rs.core.task.Task
import rs.core.task.ThreadTask
import rs.lib.mp.pixi.PointerEvent

/**
 * The window's drawn side: the stage, the surface it is drawn on, and its key and landscape
 * controllers.
 */
class Screen(context: Context) {
    val stage = WindowStage(context.resources.displayMetrics.density)
    val renderer = Renderer(stage)
    val glView = GlView(context, renderer)
    val keyController = KeyController()
    val landscapeController = LandscapeController()
    private var downX = 0f
    private var downY = 0f

    init {
        glView.onTouch.add(::onTouch)
    }

    /**
     * The display tree gets each event; a release near its press is a tap on the stage content.
     */
    private fun onTouch(e: PointerEvent) {
        stage.dispatchMotion(e)
        if (e.isPressed() && !e.isMove()) {
            downX = e.getGlobalX()
            downY = e.getGlobalY()
            return
        }
        val slop = TAP_SLOP * stage.uiManager().scale()
        if (e.isUp() && Math.abs(e.getGlobalX() - downX) < slop && Math.abs(e.getGlobalY() - downY) < slop) {
            stage.content.touchArea.onTap.dispatch(Event("tap"))
        }
    }

    /**
     * Stage parts that take keys listen to [onKey] and consume the event.
     */
    class KeyController {
        val onKey = ValueSignal<AndroidKeyEvent>()

        fun handleKey(e: AndroidKeyEvent, time: Long): Boolean {
            onKey.dispatch(e)
            return e.consumed
        }
    }

    /**
     * Runs a landscape load; with [select] the loaded landscape is shown.
     */
    inner class LandscapeController {
        fun load(task: Task, select: Boolean) {
            task.onFinishSignal.once {
                log("LandscapeController", "load finished, success=" + task.isSuccess + ", select=$select")
                val info = ((task as? ThreadTask)?.task as? LandscapeLoadTask)?.info
                if (select && info != null) {
                    stage.scene.landscape.landscapeId = info.id
                    renderer.root.validate()
                }
            }
            task.start()
        }
    }

    companion object {
        private const val TAP_SLOP = 16f
    }
}
