package app.scenario

import app.arena.script.ArenaActor
import rs.lib.mp.gl.actor.ActorScript

/**
 * A village actor named [name] whose own life is its idle clip: until a scenario gives it a script
 * it loops the clip, and it goes back to it when the script finishes.
 */
open class IdleActor(arena: VillageArena, name: String, color: Int, x: Float, y: Float, z: Float) : ArenaActor(arena) {
    init {
        this.name = name
        setFolder(name)
        setSkeletons(arrayOf("$name.skel"))
        setDefaultAnimation(IDLE)
        spineObject.color = color
        setWorldX(x)
        setWorldY(y)
        setWorldZ(z)
    }

    fun start() {
        onLoad { if (script == null) playAnimation(0, IDLE, true) }
    }

    override fun doScriptFinish(script: ActorScript) {
        reset()
    }

    companion object {
        private const val IDLE = "idle/default"
    }
}
