package snowman

import app.arena.script.ArenaScene

/**
 * The village's snowman, among the arena's actors.
 */
class SnowmanGroup(arena: ArenaScene) {
    private val snowman = Snowman(arena)

    init {
        arena.getContent().addChild(snowman)
    }

    fun getSnowman(): Snowman = snowman
}
