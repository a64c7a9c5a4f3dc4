package house

import geom.Rectangle
import rs.lib.mp.pixi.Container
import spine.actor.SpineActor

/**
 * The house at [distance], standing on the ground between its left and right walls. Its skeleton
 * [spineActor] is what the placeholder renderer draws, as one box between the walls.
 */
class House(distance: Float) : Container() {
    val spineActor = SpineActor()
    private var left = 0f
    private var right = 0f

    init {
        name = "house"
        distanceMeters = distance
        pseudoZ = distance
        spineActor.name = "house"
        spineActor.setFolder("house")
        spineActor.setSkeletons(arrayOf("house.skel"))
        spineActor.spineObject.color = 0x8D3B2B
        addChild(spineActor)
    }

    fun setLeft(x: Float) {
        left = x
        updateRect()
    }

    fun setRight(x: Float) {
        right = x
        updateRect()
    }

    private fun updateRect() {
        spineActor.spineObject.hitRect = Rectangle(left, TOP, right - left, BOTTOM - TOP)
    }

    companion object {
        private const val TOP = 300f
        private const val BOTTOM = 495f
    }
}
