// Stand-in for reading back the GL surface: draws the placeholder renderer's view into a bitmap.
package graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import renderer.GlView

object BitmapCapture {
    /**
     * The surface being captured; set by the window that owns it.
     */
    var surface: GlView? = null

    fun capture(x: Int, y: Int, width: Int, height: Int): Bitmap {
        val view = checkNotNull(surface)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-x.toFloat(), -y.toFloat())
        view.renderer.draw(canvas)
        return bitmap
    }
}
