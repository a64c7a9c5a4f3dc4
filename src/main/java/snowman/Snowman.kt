package snowman

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene

/**
 * The snowman grandpa builds in winter: hidden until a build shows it, and flagged while one is in
 * progress.
 */
class Snowman(arena: ArenaScene) : ArenaActor(arena) {
    private var beingBuilt = false

    init {
        name = "snowman"
        setFolder("snowman")
        setSkeletons(arrayOf("snowman.skel"))
        isVisible = false
    }

    fun isBeingBuilt(): Boolean = beingBuilt

    fun setBeingBuilt(value: Boolean) {
        beingBuilt = value
    }

    fun stopScript() {
        script?.cancel()
    }
}
