/*
 * Keeps an ordered child list and pushes every tree change down to the children. Adding or
 * removing a child sets its parent, clears its cached world values and gives or takes the stage.
 * Each invalidation or frame update runs on the container first, then on each child in list order,
 * and sortChildren can change that order.
 */
package rs.lib.mp.pixi

/**
 * DisplayObject computes its world values lazily from the parent, so a container passes every
 * invalidation and the stage on to its children.
 */
open class Container : DisplayObject() {

    private val childList = ArrayList<DisplayObject>()

    /**
     * The children in drawing order, for the renderer.
     */
    val children: List<DisplayObject> get() = childList

    override var stageRoot: Stage?
        get() = super.stageRoot
        set(value) {
            // Children lose the stage before the container and get it after, so a child is never
            // on a stage its parent is off; looping over a copy keeps the loop valid if a setter
            // changes this list.
            if (value == null) childList.toList().forEach { it.stageRoot = null }
            super.stageRoot = value
            if (value != null) childList.toList().forEach { it.stageRoot = value }
        }

    fun addChild(child: DisplayObject) {
        // A child that already has a parent is removed from it first; adding a child again to this
        // same container moves it to the end.
        child.parent?.removeChild(child)
        childList.add(child)
        child.parent = this
        // The parent is set before the world values are invalidated so that they follow the new
        // parent; the stage comes last, after afterAdded.
        followParent(child)
        child.afterAdded()
        if (stageRoot != null) child.stageRoot = stageRoot
    }

    fun removeChild(child: DisplayObject) {
        // A child not in this list is left alone: its parent and stage stay as they are.
        if (!childList.remove(child)) return
        child.stageRoot = null
        child.parent = null
        followParent(child)
        child.afterRemoved()
    }

    private fun followParent(child: DisplayObject) {
        child.invalidateWorldTransform(true)
        child.invalidateWorldVisible()
        child.invalidateWorldAlpha()
        child.updateWorldEnabled()
    }

    fun hasChild(child: DisplayObject): Boolean = childList.contains(child)

    fun getChildByNameOrNull(name: String): DisplayObject? = childList.firstOrNull { it.name == name }

    /**
     * Reorders the children for drawing; the sort is stable.
     */
    fun sortChildren(comparator: Comparator<DisplayObject>) {
        childList.sortWith(comparator)
    }

    fun disposeChildren() {
        childList.toList().forEach { it.dispose() }
    }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        // Updates itself before its children; because a copy is iterated, children added during
        // the update wait for the next frame and removed ones are still updated this time.
        childList.toList().forEach { it.frameUpdate(time) }
    }

    override fun invalidateWorldTransform(updateClipRect: Boolean) {
        super.invalidateWorldTransform(updateClipRect)
        childList.forEach { it.invalidateWorldTransform(updateClipRect) }
    }

    override fun invalidateWorldVisible() {
        super.invalidateWorldVisible()
        childList.forEach { it.invalidateWorldVisible() }
    }

    override fun invalidateWorldAlpha() {
        super.invalidateWorldAlpha()
        childList.forEach { it.invalidateWorldAlpha() }
    }

    override fun invalidateWorldClipRect() {
        super.invalidateWorldClipRect()
        childList.forEach { it.invalidateWorldClipRect() }
    }

    override fun updateWorldEnabled() {
        super.updateWorldEnabled()
        childList.forEach { it.updateWorldEnabled() }
    }
}
