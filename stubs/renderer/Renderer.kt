// Stand-in for the GL renderer: draws the stage's display tree on an Android Canvas, each visible
// display object as a solid placeholder shape, or a sprite whose texture has pixels as its picture,
// and runs the frame loop on the main looper.
package renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import screen.WindowStage

class Renderer(private val stage: WindowStage) {
    val root = RenderRoot()
    val renderLoop = RenderLoop()
    var view: GlView? = null
    private val paint = Paint()
    private val matrix = Matrix()
    private val values = FloatArray(9)

    fun stage(): WindowStage = stage

    /**
     * Objects with a hit rectangle are drawn as that rectangle (a sprite with pixels as its
     * picture), others as a small square at their origin; containers draw only their children.
     */
    fun draw(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        drawObject(canvas, stage)
    }

    private fun drawObject(canvas: Canvas, dob: DisplayObject) {
        if (!dob.isWorldVisible || dob.worldAlpha <= 0f) return
        if (dob is Container) {
            dob.children.forEach { drawObject(canvas, it) }
            return
        }
        val t = dob.worldTransform
        values[0] = t[0]; values[1] = t[1]; values[2] = t[2]
        values[3] = t[3]; values[4] = t[4]; values[5] = t[5]
        values[6] = 0f; values[7] = 0f; values[8] = 1f
        matrix.setValues(values)
        val color = if (dob.color != 0) dob.color else (dob.nameHash.toInt() or 0x404040)
        paint.color = (color and 0xffffff) or ((dob.worldAlpha * 255).toInt() shl 24)
        canvas.save()
        canvas.concat(matrix)
        val rect = dob.hitRect
        val bitmap = (dob as? Sprite)?.texture?.bitmap
        if (rect != null && bitmap != null) {
            canvas.drawBitmap(bitmap, null, RectF(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height), paint)
        } else if (rect != null) {
            canvas.drawRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, paint)
        } else {
            canvas.drawRect(-MARKER, -MARKER, MARKER, MARKER, paint)
        }
        canvas.restore()
    }

    inner class RenderRoot {
        /**
         * The placeholder shapes are drawn alike in every share mode (1 regular, 2 square screenshot).
         */
        fun setShareMode(mode: Int) {
        }

        fun validate() {
            view?.invalidate()
        }
    }

    /**
     * Calls the stage's frameUpdate about 60 times a second on the main looper while running.
     */
    inner class RenderLoop {
        private val handler = Handler(Looper.getMainLooper())
        var isRunning = false
            private set
        var frameCount = 0L
            private set
        private val tick = object : Runnable {
            override fun run() {
                renderFrame()
                handler.postDelayed(this, FRAME_MS)
            }
        }

        fun start() {
            if (isRunning) return
            isRunning = true
            handler.postDelayed(tick, FRAME_MS)
        }

        fun stop() {
            isRunning = false
            handler.removeCallbacks(tick)
        }

        fun renderFrame() {
            frameCount++
            // The looper's clock: it is the one Robolectric advances, and it never jumps on a device.
            stage.frameUpdate(SystemClock.uptimeMillis())
            view?.invalidate()
        }
    }

    companion object {
        private const val FRAME_MS = 16L
        private const val MARKER = 6f
    }
}
