package app.scenario

import app.arena.script.ArenaActor
import rs.lib.mp.pixi.Container

/**
 * A container of actors; it runs while any of them runs a script.
 */
class DisplayObjectContainer : Container() {
    fun isRunning(): Boolean = children.any { it is ArenaActor && it.script != null }

    /**
     * Cancels and ends the script of every actor in it.
     */
    fun stop() {
        children.filterIsInstance<ArenaActor>().forEach { actor ->
            actor.script?.let {
                it.cancel()
                it.finish()
            }
        }
    }
}
