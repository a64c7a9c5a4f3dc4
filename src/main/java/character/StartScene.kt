package character

import app.arena.script.ScriptTask
import command.ActorState

/**
 * Starts the scene of [factory] on the script's actor; the scene runs next, before the commands
 * queued after this one.
 */
class StartScene(private val factory: ScriptTask) : ActorState() {

    override fun onStart() {
        val scene = factory.start(host.getArenaActor())
        if (scene != null) {
            host.add(scene)
        }
        finish()
    }

    override fun getName(): String = "startScene"
}
