package swing

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene

/**
 * The swing on the tree. An actor attached to it rides along: each frame it is kept at its offset
 * from the swing, just in front of it.
 */
class SwingActor(arena: ArenaScene) : ArenaActor(arena) {
    private class Rider(val actor: ArenaActor, val dx: Float, val dy: Float)

    private val riders = ArrayList<Rider>()

    init {
        name = "swing"
        setFolder("swing")
        setAtlas("swing")
        setSkeletons(arrayOf("swing.skel"))
        setDefaultAnimation("idle")
    }

    /**
     * Hangs [actor] on the swing, [dx], [dy] from it in world units. The placeholder skeleton has
     * no slots or bones, so [slot] and [bone] place nothing.
     */
    fun attachChild(actor: ArenaActor, slot: String, bone: String, dx: Float, dy: Float) {
        riders.add(Rider(actor, dx, dy))
        follow(riders.last())
    }

    fun detachChild(actor: ArenaActor) {
        riders.removeAll { it.actor === actor }
    }

    fun hasChild(actor: ArenaActor): Boolean = riders.any { it.actor === actor }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        riders.forEach { follow(it) }
    }

    private fun follow(rider: Rider) {
        rider.actor.setWorldX(getWorldX() + rider.dx * vectorScale)
        rider.actor.setWorldY(getWorldY() + rider.dy * vectorScale)
        rider.actor.setWorldZ(getWorldZ() - 1f)
    }
}
