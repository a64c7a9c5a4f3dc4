/*
 * Base node of a 2D display tree. Each object keeps its local position, scale, rotation, pivot,
 * alpha, visibility, clip and color settings, and derives world-space values by combining them
 * with its parent chain. World transform, alpha, visibility and clip rectangle are cached: setters
 * only raise an invalid flag, and the matching getter recomputes on the next read by calling the
 * parent's getter in turn, so values are pulled lazily from the root down. The world matrix uses
 * entries 0–5 as a, b, tx, c, d, ty, mapping a local point to (a·x + b·y + tx, c·x + d·y + ty),
 * and the hit-test and coordinate conversion methods apply or invert it. Subclasses react through
 * the empty do* hooks, while listeners use signals created on first access.
 */
package rs.lib.mp.pixi

import color.ColorFactory
import color.ColorTransform
import geom.Point2D
import geom.Rectangle
import platform.Accessor
import platform.DebugFlags
import platform.ThreadAssert
import rs.core.event.EventDispatcher
import rs.core.event.ValueSignal
import rs.core.severe
import rs.core.thread.ThreadController
import util.Delegates
import util.StringHash
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

@Suppress("LocalVariableName", "PropertyName")
open class DisplayObject {

    /**
     * Captured from the thread that constructs the object, so construction fails in checkNotNull
     * if that thread has no current controller. The stage setter and frameUpdate later check that
     * they run on this thread.
     */
    val threadController: ThreadController = checkNotNull(ThreadAssert.currentController())

    var disposeConstructionStack: Exception? = null

    @JvmField
    var parent: Container? = null

    var stage: Stage? = null

    /**
     * Setting a stage stores it in both fields and raises isAddingToStage first, so doStageAdded
     * and onAddedToStage handlers already see the stage. Clearing runs the removal signal and hook
     * before the fields are nulled, so those handlers can still reach the stage. Assigning the
     * stage already held does nothing.
     */
    open var stageRoot: Stage? = null
        set(value) {
            threadController.checkThread()
            if (stageRoot === value) return
            if (value != null) {
                field = value
                stage = value
                isAddingToStage = true
                doStageAdded()
                _onAddedToStage?.dispatch()
                isAddingToStage = false
                return
            }
            _onRemovedFromStage?.dispatch()
            doStageRemoved()
            field = null
            stage = null
        }

    /**
     * Throws IllegalStateException when the object is not on a stage.
     */
    fun requireStage(): Stage = stage ?: throw IllegalStateException("stage missing")

    val isOnStage get() = stage != null

    /**
     * True only while the stage-added hook and signal run inside the stageRoot setter.
     */
    protected var isAddingToStage = false

    /**
     * Set by dispose before the hooks run; a second dispose sees it and takes the early path.
     */
    open var isDisposed = false
        protected set

    open var isWorldEnabled = true

    /**
     * Lazy flag for isWorldVisible. invalidateWorldVisible marks only this object, and the getter
     * below recomputes from the parent chain.
     */
    protected var isWorldVisibleInvalid = true

    var isWorldVisible = true
        get() {
            if (isWorldVisibleInvalid) updateWorldVisible()
            return field
        }

    @JvmField
    protected var isColorTransformInvalid = false

    /**
     * Changes smaller than EPS are ignored, so writing an equal value does not invalidate the
     * world transform; the other transform setters follow the same rule.
     */
    open var x = 0f
        set(value) {
            if (abs(value - x) < EPS) return
            field = value
            invalidateTransform()
        }

    open var y = 0f
        set(value) {
            if (abs(value - y) < EPS) return
            field = value
            invalidateTransform()
        }

    open var scaleX = 1f
        set(value) {
            if (abs(value - field) < EPS) return
            field = value
            invalidateTransform()
        }

    open var scaleY = 1f
        set(value) {
            if (abs(value - field) < EPS) return
            field = value
            invalidateTransform()
        }

    var rotation = 0f
        set(value) {
            if (abs(value - field) < EPS) return
            field = value
            invalidateTransform()
        }

    var pivotX = 0f
        set(value) {
            if (abs(value - field) < EPS) return
            field = value
            invalidateTransform()
        }

    var pivotY = 0f
        set(value) {
            if (abs(value - field) < EPS) return
            field = value
            invalidateTransform()
        }

    var isHit = false

    var hitRect: Rectangle? = null
        set(value) {
            field = value
            doAfterHitRectChange()
        }

    /**
     * nameHash tracks name: 0u when name is null, otherwise the StringHash of the string.
     */
    var name: String? = null
        set(value) {
            field = value
            nameHash = if (value == null) 0u else StringHash.hash(value)
        }

    var nameHash: UInt = 0u
        private set

    /**
     * COORDINATE_SPACE_LOCAL places this object under its parent's world transform; any other
     * value uses the grandparent's instead (see updateWorldTransform).
     */
    var coordinateSpace = COORDINATE_SPACE_LOCAL

    /**
     * When set, entries 0–5 of this array replace the matrix built from x, y, scale, rotation and
     * pivot, read in the same a, b, tx, c, d, ty order.
     */
    var customTransform: FloatArray? = null
        set(value) {
            field = value
            customTransformUpdated()
        }

    @JvmField
    protected var isFrameUpdateEnabled = false

    @JvmField
    var data: Any? = null

    /**
     * Makes updateWorldTransform use the identity in place of the parent matrix, and makes
     * updateWorldClipRect skip the parent clip.
     */
    var toIgnoreParentWorldTransform = false

    private val _worldClipRect = Rectangle(0f, 0f, 0f, 0f)

    /**
     * The world clip is the empty intersection of clips that do not meet: it hides everything,
     * although its area is zero like no clip at all.
     */
    protected var isWorldClipEmpty = false

    @JvmField
    protected var isWorldClipRectInvalid = true

    @JvmField
    protected var isRenderable = false

    @JvmField
    var mask: DisplayObject? = null

    /**
     * Each change is passed to the doSetInteractive hook.
     */
    var isInteractive: Boolean by Delegates.observable(false) { value: Boolean ->
        doSetInteractive(value)
    }

    private var _worldAlpha = 1f

    @JvmField
    protected var isWorldAlphaInvalid = true

    /**
     * NaN is reported through severe and then stored, since a NaN difference never compares below
     * EPS.
     */
    open var alpha = 1f
        set(value) {
            if (value.isNaN()) severe("NaN alpha")
            if (abs(value - field) < EPS) return
            field = value
            invalidateWorldAlpha()
        }

    private var _distanceMeters = Float.NaN

    open var distanceMeters: Float
        get() = _distanceMeters
        set(value) {
            _distanceMeters = value
        }

    @JvmField
    protected var _colorTransform: FloatArray? = null

    /**
     * Writes into an array this object owns, created once by ColorTransform.create, rather than
     * holding on to the caller's array; null drops the transform. In both cases
     * updateColorTransform then runs so subclasses can rebuild their matrix.
     */
    var colorTransform: FloatArray?
        get() = _colorTransform
        set(value) {
            if (value == null) {
                _colorTransform = null
            } else {
                if (_colorTransform == null) _colorTransform = ColorTransform.create()
                ColorTransform.copy(value, _colorTransform)
            }
            updateColorTransform()
        }

    open var compositeColorTransform: FloatArray? = null
        protected set

    @JvmField
    var buttonMode = false

    open var isEnabled: Boolean by Delegates.observable(true) { _: Boolean ->
        updateWorldEnabled()
    }

    /**
     * Listeners on onVisibleChange get the new value, then the cached world visibility is marked
     * stale.
     */
    open var isVisible: Boolean by Delegates.observable(true) { value: Boolean ->
        if (name == "cat" && DebugFlags.isDebug) {
            severe("visibility change for cat value=$value")
        }
        onVisibleChange.dispatch(value)
        invalidateWorldVisible()
    }

    val onVisibleChange = ValueSignal<Boolean>()

    /**
     * These accessors go through the property setters, so EPS filtering and invalidation still
     * apply.
     */
    val xWrapper = object : Accessor<Float> {
        override fun set(value: Float) {
            x = value
        }

        override fun get(): Float {
            return x
        }
    }

    val yWrapper = object : Accessor<Float> {
        override fun set(value: Float) {
            y = value
        }

        override fun get(): Float {
            return y
        }
    }

    val alphaWrapper = object : Accessor<Float> {
        override fun set(value: Float) {
            alpha = value
        }

        override fun get(): Float {
            return alpha
        }
    }

    /**
     * Overwrites the first eight entries of the shared color array: 0–2 become 0, 3 becomes 1 and
     * 4–6 take the color's rgb. Because color and multColor write the same array, whichever was
     * set last decides its contents; entries past 7 are left as they were.
     */
    open var color: Int by Delegates.observable(0) { value: Int ->
        val m = requestColorTransform()
        val colorValue = ColorFactory.fromInt(value)
        m[0] = 0f
        m[1] = 0f
        m[2] = 0f
        m[3] = 1f
        m[4] = colorValue.rgb[0]
        m[5] = colorValue.rgb[1]
        m[6] = colorValue.rgb[2]
        m[7] = 0f
        updateColorTransform()
    }

    /**
     * Mirror of color: the rgb goes into entries 0–2 and entries 4–6 are zeroed, with entry 3
     * again set to 1.
     */
    open var multColor: Int by Delegates.observable(0xffffff) { value: Int ->
        val m = requestColorTransform()
        val colorValue = ColorFactory.fromInt(value)
        m[0] = colorValue.rgb[0]
        m[1] = colorValue.rgb[1]
        m[2] = colorValue.rgb[2]
        m[3] = 1f
        m[4] = 0f
        m[5] = 0f
        m[6] = 0f
        m[7] = 0f
        updateColorTransform()
    }

    var clipRect: Rectangle? by Delegates.observable<Rectangle?>(null) {
        invalidateWorldClipRect()
    }

    private var _onAdded: EventDispatcher? = null

    /**
     * Each signal here is created on first access. The object itself dispatches through the
     * nullable backing field, so nothing is allocated just to fire an event that has no listeners.
     */
    val onAdded: EventDispatcher
        get() {
            if (_onAdded == null) _onAdded = EventDispatcher()
            return _onAdded!!
        }

    private var _onAddedToStage: EventDispatcher? = null

    val onAddedToStage: EventDispatcher
        get() {
            if (_onAddedToStage == null) _onAddedToStage = EventDispatcher()
            return _onAddedToStage!!
        }

    private var _onMotion: ValueSignal<MotionEvent>? = null

    val onMotion: ValueSignal<MotionEvent>
        get() {
            if (_onMotion == null) _onMotion = ValueSignal()
            return _onMotion!!
        }

    private var _onRemoved: EventDispatcher? = null

    val onRemoved: EventDispatcher
        get() {
            if (_onRemoved == null) _onRemoved = EventDispatcher()
            return _onRemoved!!
        }

    private var _onRemovedFromStage: EventDispatcher? = null

    val onRemovedFromStage: EventDispatcher
        get() {
            if (_onRemovedFromStage == null) _onRemovedFromStage = EventDispatcher()
            return _onRemovedFromStage!!
        }

    private var _onWorldTransformChange: EventDispatcher? = null

    val onWorldTransformChange: EventDispatcher
        get() {
            if (_onWorldTransformChange == null) _onWorldTransformChange = EventDispatcher()
            return _onWorldTransformChange!!
        }

    /**
     * Refreshes the cached rectangle if needed and returns the same instance every time, so
     * callers must copy it before keeping it.
     */
    val worldClipRect: Rectangle
        get() {
            if (isWorldClipRectInvalid) updateWorldClipRect()
            return _worldClipRect
        }

    /**
     * Combines this object's clip, mapped to global space, with the parent's world clip. A world
     * clip of zero area means no clipping unless isWorldClipEmpty is set. Without a parent nothing
     * is written, so a root keeps its stored rectangle, all zeros at first. Reading
     * parent.worldClipRect refreshes the ancestors first.
     */
    private fun updateWorldClipRect() {
        if (!isWorldClipRectInvalid) return
        val parent = parent
        val clipRect = clipRect
        if (parent != null) {
            val parentClipRect = parent.worldClipRect
            // A parent clip of zero area means no clipping, unless it is an empty intersection.
            if ((parentClipRect.area > 0f || parent.isWorldClipEmpty) && !toIgnoreParentWorldTransform) {
                if (clipRect == null) {
                    _worldClipRect.x = parentClipRect.x
                    _worldClipRect.y = parentClipRect.y
                    _worldClipRect.width = parentClipRect.width
                    _worldClipRect.height = parentClipRect.height
                    // With no clip of its own, the object inherits the parent's rectangle and its
                    // emptiness as they are.
                    isWorldClipEmpty = parent.isWorldClipEmpty
                } else {
                    // Example: parent clip (0,0,100,100) and own global clip (50,50,100,100)
                    // intersect to (50,50,50,50). Disjoint rectangles give an empty clip of zero
                    // width or height.
                    rectLocalToGlobal(clipRect, _worldClipRect)
                    val x1 = max(parentClipRect.x, _worldClipRect.x)
                    val y1 = max(parentClipRect.y, _worldClipRect.y)
                    val x2 = min(parentClipRect.x + parentClipRect.width, _worldClipRect.x + _worldClipRect.width)
                    val y2 = min(parentClipRect.y + parentClipRect.height, _worldClipRect.y + _worldClipRect.height)
                    _worldClipRect.x = x1
                    _worldClipRect.y = y1
                    _worldClipRect.width = max(0f, x2 - x1)
                    _worldClipRect.height = max(0f, y2 - y1)
                    // An intersection of zero area is flagged so children treat it as hiding
                    // everything rather than as no clip.
                    isWorldClipEmpty = _worldClipRect.area == 0f
                }
            } else {
                // The parent does not clip, or is ignored, so only this object's own clip applies,
                // if it has one.
                isWorldClipEmpty = false
                if (clipRect != null) {
                    rectLocalToGlobal(clipRect, _worldClipRect)
                } else {
                    _worldClipRect.x = 0f
                    _worldClipRect.y = 0f
                    _worldClipRect.width = 0f
                    _worldClipRect.height = 0f
                }
            }
        }

        isWorldClipRectInvalid = false
    }

    /**
     * Visible only if this object and every ancestor are visible; reading the parent's getter
     * recurses upward.
     */
    private fun updateWorldVisible() {
        if (!isWorldVisibleInvalid) return
        val parent = parent
        isWorldVisible = if (parent != null) isVisible && parent.isWorldVisible else isVisible
        isWorldVisibleInvalid = false
    }

    open var pseudoZ = Float.NaN

    val worldAlpha: Float
        get() {
            if (isWorldAlphaInvalid) updateWorldAlpha()
            return _worldAlpha
        }

    @JvmField
    protected var isWorldTransformInvalid = true

    @JvmField
    protected val _worldTransform = MatrixUtils.createIdentity()

    val worldTransform: FloatArray
        get() {
            if (isWorldTransformInvalid) updateWorldTransform()
            return _worldTransform
        }

    val dobsDrawnByMyself: MutableList<DisplayObject> = ArrayList()

    /**
     * Writing sets both axes, but reading returns scaleX alone, so a differing scaleY is not
     * reflected.
     */
    open var scale: Float
        get() = scaleX
        set(value) {
            scaleX = value
            scaleY = value
        }

    /**
     * All local transform changes lead here. invalidateWorldTransform also marks the clip
     * rectangle stale, because the global clip depends on the transform.
     */
    private fun invalidateTransform() {
        invalidateWorldTransform(false)
    }

    /**
     * Parents of this object, from the nearest up to the root.
     */
    fun ancestors(): Sequence<Container> = sequence {
        var current = parent
        // Guard against a cycle in parent links: walking past a thousand ancestors throws instead
        // of looping forever.
        var remaining = 1000
        while (current != null) {
            yield(current)
            if (--remaining < 0) throw IllegalStateException("Too many iterations up the tree")
            current = current.parent
        }
    }

    fun applyColorTransform() {
        updateColorTransform()
    }

    fun customTransformUpdated() {
        invalidateTransform()
    }

    /**
     * Update display tree related stuff.
     */
    open fun frameUpdate(time: Long) {
        threadController.checkThread()

        // The doFrameUpdate hook runs only when a subclass has set isFrameUpdateEnabled.
        if (isFrameUpdateEnabled) doFrameUpdate()
    }

    /**
     * The subclass hook runs before the listeners, here as in afterRemoved and motion.
     */
    fun afterAdded() {
        doAdded()
        _onAdded?.dispatch()
    }

    fun afterRemoved() {
        doRemoved()
        _onRemoved?.dispatch()
    }

    fun motion(e: MotionEvent) {
        doMotion(e)
        _onMotion?.dispatch(e)
    }

    open fun dragged() {
    }

    /**
     * A repeated call only reports the error and detaches the object from its parent. The first
     * call sets isDisposed before beforeDispose and doDispose, so those hooks see it, and detaches
     * last, only if the parent still lists this object.
     */
    open fun dispose() {
        if (isDisposed) {
            severe("DisplayObject() Attempt to dispose for the second time, name=$name")
            parent?.removeChild(this)
            return
        }

        isDisposed = true
        beforeDispose()
        doDispose()
        if (parent?.hasChild(this) == true) parent?.removeChild(this)
    }

    fun removeFromParent() {
        parent?.removeChild(this)
    }

    protected open fun doAdded() {}


    protected open fun doRemoved() {}

    protected open fun doAfterHitRectChange() {}

    protected open fun doFrameUpdate() {}

    protected open fun doMotion(e: MotionEvent) {}

    protected open fun doSetInteractive(interactive: Boolean) {}

    protected open fun doStageAdded() {}

    protected open fun doStageRemoved() {}

    /**
     * Inverts the world matrix using its determinant, then tests the resulting local point.
     * Example: a = d = 2, b = c = 0, tx = 10, ty = 0 gives determ = 0.25 and localX = 0.5·x − 5,
     * so global x 30 tests local x 10.
     */
    open fun globalHitTest(x: Float, y: Float): Boolean {
        val t = worldTransform
        val a = t[0]
        val b = t[1]
        val tx = t[2]
        val c = t[3]
        val d = t[4]
        val ty = t[5]

        val determ = 1.0f / (a * d - c * b)
        val localX =
            d * determ * x - b * determ * y + (b * ty - d * tx) * determ
        val localY =
            a * determ * y - c * determ * x + (-ty * a + tx * c) * determ
        return hitTest(localX, localY)
    }

    /**
     * Takes local coordinates. Objects without a hitRect never report a hit, and wantHitTest
     * reports that same condition.
     */
    open fun hitTest(x: Float, y: Float): Boolean = hitRect?.contains(x, y) ?: false

    open fun wantHitTest(): Boolean = hitRect != null

    @JvmOverloads
    fun globalToLocal(source: Point2D, target: Point2D? = null): Point2D {
        val result = target ?: Point2D(0f, 0f)
        val t = worldTransform
        val a = t[0]
        val c = t[3]
        val b = t[1]
        val d = t[4]
        val tx = t[2]
        val ty = t[5]
        val sourceX = source.coords[0]
        val sourceY = source.coords[1]
        val ratio = c / a
        result.coords[1] = (sourceY - ratio * sourceX + ratio * tx - ty) / (d - c * b / a)
        result.coords[0] = (sourceX - b * result.coords[1] - tx) / a
        return result
    }

    @JvmOverloads
    fun localToGlobal(source: Point2D, target: Point2D? = null): Point2D {
        val result = target ?: Point2D(0f, 0f)
        val t = worldTransform
        val a = t[0]
        val c = t[3]
        val b = t[1]
        val d = t[4]
        val tx = t[2]
        val ty = t[5]
        val sourceX = source.coords[0]
        val sourceY = source.coords[1]
        result.coords[0] = a * sourceX + b * sourceY + tx
        result.coords[1] = d * sourceY + c * sourceX + ty
        return result
    }

    /**
     * Maps the points (0, 0) and (distance, 0) and returns the difference of their x values, so
     * only the horizontal axis counts. Under scaleX 2, distanceLocalToGlobal(5) is 10 and
     * distanceGlobalToLocal(10) is 5.
     */
    fun distanceGlobalToLocal(distance: Float): Float {
        val start = Point2D(0f, 0f)
        val end = Point2D(distance, 0f)
        val localStart = globalToLocal(start, start)
        return globalToLocal(end, end).coords[0] - localStart.coords[0]
    }

    fun distanceLocalToGlobal(distance: Float): Float {
        val start = Point2D(0f, 0f)
        val end = Point2D(distance, 0f)
        val globalStart = localToGlobal(start, start)
        return localToGlobal(end, end).coords[0] - globalStart.coords[0]
    }

    /**
     * Maps only the top-left and bottom-right corners; width and height are the differences
     * between the two mapped points.
     */
    fun rectGlobalToLocal(src: Rectangle, target: Rectangle? = null): Rectangle {
        val topLeft = Point2D(src.x, src.y)
        val bottomRight = Point2D(src.x + src.width, src.y + src.height)
        val localTopLeft = globalToLocal(topLeft, topLeft)
        val localBottomRight = globalToLocal(bottomRight, bottomRight)
        if (target == null) {
            return Rectangle(
                localTopLeft.coords[0],
                localTopLeft.coords[1],
                localBottomRight.coords[0] - localTopLeft.coords[0],
                localBottomRight.coords[1] - localTopLeft.coords[1]
            )
        }
        target.x = localTopLeft.coords[0]
        target.y = localTopLeft.coords[1]
        target.width = localBottomRight.coords[0] - localTopLeft.coords[0]
        target.height = localBottomRight.coords[1] - localTopLeft.coords[1]
        return target
    }

    /**
     * Bounding box in global space of the four transformed corners of [src].
     */
    fun rectLocalToGlobal(src: Rectangle, target: Rectangle? = null): Rectangle {
        val corners = arrayOf(
            Point2D(src.x, src.y),
            Point2D(src.x + src.width, src.y),
            Point2D(src.x, src.y + src.height),
            Point2D(src.x + src.width, src.y + src.height)
        )
        // The ±1e33 starting values let the first mapped corner replace both bounds. Example: with
        // a = d = 2 and tx = 10, the rectangle (0, 0, 10, 5) becomes (10, 0, 20, 10); under
        // rotation the box grows to enclose the turned corners.
        val minPoint = Point2D(1e33f)
        val maxPoint = Point2D(-1e33f)
        for (i in 0 until 4) {
            val corner = corners[i]
            localToGlobal(corner, corner)
            minPoint.coords[0] = min(corners[i].coords[0], minPoint.coords[0])
            minPoint.coords[1] = min(corners[i].coords[1], minPoint.coords[1])
            maxPoint.coords[0] = max(corners[i].coords[0], maxPoint.coords[0])
            maxPoint.coords[1] = max(corners[i].coords[1], maxPoint.coords[1])
        }
        if (target == null) {
            return Rectangle(
                minPoint.coords[0],
                minPoint.coords[1],
                maxPoint.coords[0] - minPoint.coords[0],
                maxPoint.coords[1] - minPoint.coords[1]
            )
        }
        target.x = minPoint.coords[0]
        target.y = minPoint.coords[1]
        target.width = maxPoint.coords[0] - minPoint.coords[0]
        target.height = maxPoint.coords[1] - minPoint.coords[1]
        return target
    }

    open fun beforeDispose() {
    }


    protected open fun doDispose() {
        // for override
    }


    /**
     * Creates the color array on first use, so color, multColor and setColorLight all edit the
     * same array that colorTransform returns.
     */
    fun requestColorTransform(): FloatArray {
        if (_colorTransform == null) _colorTransform = ColorTransform.create()
        return checkNotNull(_colorTransform)
    }

    fun setColorLight(color: Int) {
        ColorTransform.setLight(requestColorTransform(), color)
        updateColorTransform()
    }

    /**
     * called when color transform has been changed, for subclasses to create matrix
     */
    open fun updateColorTransform() {
    }

    /**
     * Product of this object's alpha and the world alpha of every ancestor: alpha 0.5 under a
     * parent whose world alpha is 0.8 gives 0.4.
     */
    protected fun updateWorldAlpha() {
        if (!isWorldAlphaInvalid) return
        val parent = parent
        _worldAlpha = if (parent != null) alpha * parent.worldAlpha else alpha
        isWorldAlphaInvalid = false
    }

    /**
     * Unlike the cached world values, this is recomputed eagerly whenever isEnabled changes, from
     * the parent's current isWorldEnabled.
     */
    open fun updateWorldEnabled() {
        val parent = parent
        isWorldEnabled = if (parent != null) isEnabled && parent.isWorldEnabled else isEnabled
    }

    /**
     * With no parent the matrix is reset to the identity, and the method returns before clearing
     * the invalid flag or dispatching, so a root recomputes on each read.
     */
    protected open fun updateWorldTransform() {
        val parent = parent
        var cosValue = 1f
        var sinValue = 0f
        if (parent == null) {
            val m = _worldTransform
            m[0] = 1f
            m[1] = 0f
            m[2] = 0f
            m[3] = 0f
            m[4] = 1f
            m[5] = 0f
            m[6] = 0f
            m[7] = 0f
            m[8] = 1f
            return
        }
        // A non-local coordinate space skips the parent and uses the grandparent; checkNotNull
        // throws if the parent is itself a root.
        val space: DisplayObject? = if (coordinateSpace != COORDINATE_SPACE_LOCAL) parent.parent else parent
        checkNotNull(space)

        val parentTransform = space.worldTransform
        var pa = parentTransform[0]
        var pb = parentTransform[1]
        var ptx = parentTransform[2]
        var pc = parentTransform[3]
        var pd = parentTransform[4]
        var pty = parentTransform[5]
        if (toIgnoreParentWorldTransform) {
            pa = 1f
            pd = 1f
            pty = 0f
            pb = 0f
            ptx = 0f
            pc = 0f
        }

        val a: Float
        val b: Float
        val tx: Float
        val c: Float
        val d: Float
        val ty: Float
        val customTransform = customTransform
        if (customTransform != null) {
            a = customTransform[0]
            b = customTransform[1]
            tx = customTransform[2]
            c = customTransform[3]
            d = customTransform[4]
            ty = customTransform[5]
        } else {
            val rotation = rotation
            if (rotation != 0f) {
                sinValue = sin(rotation)
                cosValue = cos(rotation)
            }
            // The local matrix applies scale and then rotation, with the translation chosen so the
            // pivot lands at (x, y). Example: scaleX 2, no rotation, pivotX 5 and x 100 give a = 2
            // and tx = 90, so local x 5 maps to 100.
            a = scaleX * cosValue
            b = -sinValue * scaleY
            tx = x - pivotX * a - pivotY * b
            c = sinValue * scaleX
            d = cosValue * scaleY
            ty = y - pivotY * d - pivotX * c
        }

        // Composes the world matrix as parent × local, then clears the invalid flag and notifies
        // transform listeners.
        val m = _worldTransform
        m[0] = pa * a + pb * c
        m[1] = pa * b + pb * d
        m[2] = pa * tx + pb * ty + ptx
        m[3] = a * pc + c * pd
        m[4] = b * pc + d * pd
        m[5] = pc * tx + pd * ty + pty
        isWorldTransformInvalid = false
        _onWorldTransformChange?.dispatch()
    }

    open fun invalidateWorldAlpha() {
        isWorldAlphaInvalid = true
    }

    open fun invalidateColorTransform() {
        isColorTransformInvalid = true
    }

    /**
     * Marks both the transform and the clip rectangle stale; only this object's own flags are set
     * here.
     */
    open fun invalidateWorldTransform(updateClipRect: Boolean) {
        isWorldTransformInvalid = true
        isWorldClipRectInvalid = true
    }

    open fun invalidateWorldVisible() {
        this.isWorldVisibleInvalid = true
    }

    open fun invalidateWorldClipRect() {
        this.isWorldClipRectInvalid = true
    }

    fun requireName() = checkNotNull(name)

    fun requireParent() = checkNotNull(parent)

    companion object {
        const val COORDINATE_SPACE_LOCAL = 0
        const val COORDINATE_SPACE_PARENT = 1

        // Threshold below which the transform and alpha setters treat a new value as unchanged.
        const val EPS: Float = 0.00000001f
    }

}
