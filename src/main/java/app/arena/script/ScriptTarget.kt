package app.arena.script

import rs.lib.mp.gl.actor.ActorScript

/**
 * Something an actor can be sent to: it takes the actor, then gives the script to run there.
 */
interface ScriptTarget {
    fun attach(actor: ArenaActor)

    fun getScript(): ActorScript?
}
