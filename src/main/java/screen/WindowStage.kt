/*
 * Builds the window's display tree: the stage holds content, content holds the scene, and the
 * scene holds a plain landscape with a village view attached. The camera pans by moving content,
 * so the scene moves with it. setSize stores the pixel size and passes it on to the landscape. The
 * message text is only stored here; MessageAnimation reads it and sizes its bar from the stage's
 * width and density scale.
 */
package screen

import app.scenario.VillageLandscape
import geom.Rectangle
import rs.core.event.Event
import rs.core.event.ValueSignal
import rs.core.log
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import yo.lib.mp.window.PlainLandscape

/**
 * The main window's stage: the content (scene and touch area) under a camera, and a message line.
 */
class WindowStage(density: Float) : Stage() {
    val camera = Camera()
    val content = Content()
    val scene = Scene()
    private val uiManager = UiManager(density)
    /**
     * Both stay 0 until setSize runs, so a message bar started before then has zero width.
     */
    private var width = 0
    private var height = 0
    var messageText = ""
        private set

    init {
        // The scene goes under content before content goes on the stage, so camera moves of
        // content carry the scene.
        content.addChild(scene)
        addChild(content)
    }

    fun scene(): Scene = scene

    fun uiManager(): UiManager = uiManager

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        scene.landscape.setSize(width.toFloat(), height.toFloat())
    }

    fun setMessageText(text: String) {
        messageText = text
    }

    fun createMessageAnimation(): MessageAnimation = MessageAnimation(this)

    /**
     * The camera pans the content; only debug tools move it.
     */
    inner class Camera {
        fun isDefaultPosition(): Boolean = content.x == 0f && content.y == 0f

        fun resetPosition() {
            content.x = 0f
            content.y = 0f
        }
    }

    class Content : Container() {
        /**
         * The touch area is not a display child; Screen dispatches taps on it directly.
         */
        val touchArea = TouchArea()
    }

    class TouchArea {
        val onTap = ValueSignal<Event>()
    }

    class Scene : Container() {
        val landscape = PlainLandscape()

        init {
            addChild(landscape)
            landscape.attachView(VillageLandscape())
        }
    }

    class UiManager(private val density: Float) {
        /**
         * The scale is the raw display density, so Screen's 16-unit tap slop is 32 pixels at
         * density 2.
         */
        fun scale(): Float = density
    }
}

/**
 * Shows the stage's message as a bar at the top for [DURATION_MS], then removes itself.
 */
class MessageAnimation(private val owner: WindowStage) : DisplayObject() {
    fun start() {
        log("MessageAnimation", owner.messageText)
        // The bar spans the stage's width and is 48 units high, so it is 96 pixels high at density
        // 2.
        hitRect = Rectangle(0f, 0f, owner.getWidth().toFloat(), owner.uiManager().scale() * 48f)
        color = 0x303030
        alpha = 0.8f
        // After 4000 ms the bar removes itself from its parent.
        threadController.postDelayed({ removeFromParent() }, DURATION_MS)
    }

    companion object {
        const val DURATION_MS = 4000L
    }
}
