// Stand-in for the GL surface view: a plain View that the placeholder Renderer draws into.
package renderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import rs.core.event.ValueSignal
import rs.lib.mp.pixi.PointerEvent

@SuppressLint("ViewConstructor")
class GlView(context: Context, val renderer: Renderer) : View(context) {
    val onTouch = ValueSignal<PointerEvent>()

    /**
     * Called once the surface has a size, as a GL surface reports onSurfaceChanged.
     */
    var onSurfaceReady: ((width: Int, height: Int) -> Unit)? = null

    init {
        renderer.view = this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            onSurfaceReady?.invoke(w, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        renderer.draw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val pressed = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
        onTouch.dispatch(PointerEvent(action, event.x, event.y, pressed))
        return true
    }
}
