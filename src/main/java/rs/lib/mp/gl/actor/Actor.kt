package rs.lib.mp.gl.actor

import geom.Point2D
import geom.Point3D
import rs.core.event.EventDispatcher
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * A display object placed by world coordinates: x runs along the ground, y up, z away from the
 * viewer. The [projector] maps them to the parent's screen space; the [content] is scaled for the
 * depth and mirrored to face the [direction] (1 left, 2 right). The actor's own scale is the size
 * of its art, [vectorScale].
 */
open class Actor(content: DisplayObject = DisplayObject()) : Container() {

    var content: DisplayObject = content
        set(value) {
            if (field === value) return
            field.removeFromParent()
            field = value
            addChild(value)
            updateFacing()
        }

    var projector: Projector? = null
        set(value) {
            field = value
            updatePosition()
        }

    private var _worldX = 0f
    private var _worldY = 0f
    private var _worldZ = 0f
    private var _direction = DIRECTION_RIGHT
    private var depthScale = 1f

    /**
     * The size of the actor's art in world units: walk steps and speeds are multiplied by it.
     */
    var vectorScale: Float
        get() = scale
        set(value) {
            scale = value
        }

    var scaleFactor: Float
        get() = scale
        set(value) {
            scale = value
        }

    val onDirectionChange = EventDispatcher()

    init {
        addChild(content)
    }

    @get:JvmName("worldXValue")
    @set:JvmName("worldXValue")
    var worldX: Float
        get() = _worldX
        set(value) = setWorldX(value)

    @get:JvmName("worldYValue")
    @set:JvmName("worldYValue")
    var worldY: Float
        get() = _worldY
        set(value) = setWorldY(value)

    @get:JvmName("worldZValue")
    @set:JvmName("worldZValue")
    var worldZ: Float
        get() = _worldZ
        set(value) = setWorldZ(value)

    @get:JvmName("directionValue")
    @set:JvmName("directionValue")
    var direction: Int
        get() = _direction
        set(value) = setDirection(value)

    fun getWorldX(): Float = _worldX

    fun setWorldX(value: Float) {
        if (_worldX == value) return
        _worldX = value
        updatePosition()
    }

    fun getWorldY(): Float = _worldY

    fun setWorldY(value: Float) {
        if (_worldY == value) return
        _worldY = value
        updatePosition()
    }

    fun getWorldZ(): Float = _worldZ

    fun setWorldZ(value: Float) {
        if (_worldZ == value) return
        _worldZ = value
        updatePosition()
    }

    fun getWorldPositionXZ(): Point2D = Point2D(_worldX, _worldZ)

    fun getWorldPositionXY(): Point2D = Point2D(_worldX, _worldY)

    fun setWorldPositionXZ(p: Point2D) {
        _worldX = p.coords[0]
        _worldZ = p.coords[1]
        updatePosition()
    }

    fun setWorldPosition(p: Point3D) {
        val v = p.getValues()
        _worldX = v[0]
        _worldY = v[1]
        _worldZ = v[2]
        updatePosition()
    }

    fun getDirection(): Int = _direction

    fun setDirection(value: Int) {
        if (_direction == value) return
        _direction = value
        updateFacing()
        onDirectionChange.dispatch()
    }

    /**
     * -1 facing left, 1 facing right.
     */
    val directionSign: Float
        get() = if (_direction == DIRECTION_LEFT) -1f else 1f

    /**
     * The script driving this actor has left the scene: the actor is hidden until it is placed
     * again.
     */
    open fun exited() {
        isVisible = false
    }

    fun requireProjector(): Projector = projector ?: throw IllegalStateException("actor has no projector, name=$name")

    /**
     * Screen position and depth scale from the world position; nearer actors are drawn in front.
     */
    protected open fun updatePosition() {
        val projector = projector
        if (projector != null && _worldZ <= 0f) {
            // A point at or behind the camera has no screen position: the actor keeps its last one.
        } else if (projector != null) {
            val p = projector.project(Point3D(_worldX, _worldY, _worldZ))
            x = p.coords[0]
            y = p.coords[1]
            depthScale = projector.scaleAt(_worldZ)
        } else {
            x = _worldX
            y = -_worldY
            depthScale = 1f
        }
        updateFacing()
        pseudoZ = _worldZ
        (parent as? ActorContainer)?.invalidateOrder()
    }

    protected open fun updateFacing() {
        content.scaleY = depthScale
        content.scaleX = if (isMirrored()) -depthScale else depthScale
    }

    /**
     * The art faces right unmirrored.
     */
    protected open fun isMirrored(): Boolean = _direction == DIRECTION_LEFT

    /**
     * Maps world coordinates to the screen space of the actor's parent.
     */
    interface Projector {
        fun project(p: Point3D): Point2D

        fun scaleAt(z: Float): Float

        /**
         * World y of a point [height] above the ground at depth [z].
         */
        fun heightToWorldY(height: Float, z: Float): Float
    }

    companion object {
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
    }
}
