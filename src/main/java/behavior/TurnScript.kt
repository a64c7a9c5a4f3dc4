package behavior

import app.arena.script.ScriptArenaActor

/**
 * Turns the actor to [direction] with its turn clip.
 */
class TurnScript(private val direction: Int) : ScriptArenaActor("turn") {
    override fun onInit() {
        if (getDirection() != direction) {
            addPlay("idle/turn")
            addCallback { setDirection(direction) }
        }
        startActions()
    }
}
