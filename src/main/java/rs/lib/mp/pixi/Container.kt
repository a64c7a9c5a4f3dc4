package rs.lib.mp.pixi

/**
 * DisplayObject computes its world values lazily from the parent, so a container passes every
 * invalidation and the stage on to its children.
 */
open class Container : DisplayObject() {

    private val children = ArrayList<DisplayObject>()

    override var stageRoot: Stage?
        get() = super.stageRoot
        set(value) {
            if (value == null) children.toList().forEach { it.stageRoot = null }
            super.stageRoot = value
            if (value != null) children.toList().forEach { it.stageRoot = value }
        }

    fun addChild(child: DisplayObject) {
        child.parent?.removeChild(child)
        children.add(child)
        child.parent = this
        child.invalidateWorldTransform(true)
        child.invalidateWorldVisible()
        child.invalidateWorldAlpha()
        child.updateWorldEnabled()
        child.afterAdded()
        if (stageRoot != null) child.stageRoot = stageRoot
    }

    fun removeChild(child: DisplayObject) {
        if (!children.remove(child)) return
        child.stageRoot = null
        child.parent = null
        child.invalidateWorldTransform(true)
        child.invalidateWorldVisible()
        child.invalidateWorldAlpha()
        child.updateWorldEnabled()
        child.afterRemoved()
    }

    fun hasChild(child: DisplayObject): Boolean = children.contains(child)

    fun disposeChildren() {
        children.toList().forEach { it.dispose() }
    }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        children.toList().forEach { it.frameUpdate(time) }
    }

    override fun invalidateWorldTransform(updateClipRect: Boolean) {
        super.invalidateWorldTransform(updateClipRect)
        children.forEach { it.invalidateWorldTransform(updateClipRect) }
    }

    override fun invalidateWorldVisible() {
        super.invalidateWorldVisible()
        children.forEach { it.invalidateWorldVisible() }
    }

    override fun invalidateWorldAlpha() {
        super.invalidateWorldAlpha()
        children.forEach { it.invalidateWorldAlpha() }
    }

    override fun invalidateWorldClipRect() {
        super.invalidateWorldClipRect()
        children.forEach { it.invalidateWorldClipRect() }
    }

    override fun updateWorldEnabled() {
        super.updateWorldEnabled()
        children.forEach { it.updateWorldEnabled() }
    }
}
