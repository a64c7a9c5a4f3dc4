package tree

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene
import rs.lib.mp.gl.actor.Actor

/**
 * The tree whose branch grandpa hangs from. An attached actor hangs [dy] above the branch's
 * [dx] and stays there until it is detached.
 */
class TreeActor(arena: ArenaScene) : ArenaActor(arena) {
    private val attached = HashMap<Actor, Float>()

    init {
        name = "tree"
        setFolder("tree")
        setSkeletons(arrayOf("tree.skel"))
    }

    fun whenLoaded(callback: () -> Unit) = onLoad(callback)

    fun attachActor(actor: Actor, slot: String, attachment: String, dx: Float, dy: Float) {
        getSpineObject().setAttachment(slot, attachment)
        attached[actor] = actor.getWorldY()
        actor.setWorldX(getWorldX() + dx)
        actor.setWorldY(getWorldY() + dy)
    }

    fun hasAttached(actor: Actor): Boolean = attached.containsKey(actor)

    fun detachActor(actor: Actor) {
        val y = attached.remove(actor) ?: return
        actor.setWorldY(y)
    }
}
