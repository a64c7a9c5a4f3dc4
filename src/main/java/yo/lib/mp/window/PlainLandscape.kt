package yo.lib.mp.window

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.scenario.VillageLandscape
import geom.Rectangle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import java.io.IOException
import java.util.zip.ZipFile

/**
 * The landscape selected by [landscapeId]: a sky over the ground, with the attached landscape
 * [view] drawn over them, or a picture landscape's picture in place of the view.
 */
class PlainLandscape : Container() {
    var landscapeId: String? = null
        set(value) {
            field = value
            showSelected()
        }
    val landscapeContext = LandscapeContext()
    private val sky = DisplayObject()
    private val ground = DisplayObject()
    private var bounds = Rectangle(0f, 0f, 0f, 0f)
    private var picture: Sprite? = null

    init {
        sky.name = "sky"
        sky.color = SKY_COLOR
        ground.name = "ground"
        ground.color = GROUND_COLOR
        addChild(sky)
        addChild(ground)
    }

    var view: VillageLandscape? = null
        private set

    fun attachView(view: VillageLandscape) {
        this.view = view
        addChild(view)
    }

    fun info(): LandscapeInfo? = LandscapeInfoCollection.getOrNull(landscapeId)

    fun setSize(width: Float, height: Float) {
        bounds = Rectangle(0f, 0f, width, height)
        picture?.hitRect = bounds
        val horizon = height * HORIZON
        sky.hitRect = Rectangle(0f, 0f, width, horizon)
        ground.hitRect = Rectangle(0f, horizon, width, height - horizon)
        view?.setSize(width, height)
    }

    /**
     * The view leaves the stage while a picture shows, and comes back with any other landscape.
     */
    private fun showSelected() {
        picture?.removeFromParent()
        picture = readPicture()?.let { Sprite(Texture(checkNotNull(landscapeId), it)) }
        val view = view ?: return
        val picture = picture
        if (picture == null) {
            if (view.parent == null) addChild(view)
            return
        }
        view.removeFromParent()
        picture.hitRect = bounds
        addChild(picture)
    }

    /**
     * The picture of a picture landscape kept in a local file: the file's first entry that
     * decodes as an image.
     */
    private fun readPicture(): Bitmap? {
        val info = info() ?: return null
        val id = info.id ?: return null
        if (info.manifest.type != LandscapeManifest.PICTURE || !LandscapeInfo.isLocal(id)) return null
        val path = Uri.parse(id).path ?: return null
        return try {
            ZipFile(path).use { zip ->
                zip.entries().asSequence().firstNotNullOfOrNull { entry -> zip.getInputStream(entry).use { BitmapFactory.decodeStream(it) } }
            }
        } catch (e: IOException) {
            null
        }
    }

    inner class LandscapeContext {
        val mainInfo: LandscapeInfo
            get() = checkNotNull(info())
    }

    companion object {
        const val SKY_COLOR = 0x87CEEB
        const val GROUND_COLOR = 0x4CAF50
        private const val HORIZON = 0.62f
    }
}
