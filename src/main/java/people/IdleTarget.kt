package people

import command.ActorState
import scene.Target
import walk.IdleState

/**
 * Stay where the dog is and idle.
 */
class IdleTarget : Target(Float.NaN, null) {
    override fun createArrivalTask(): ActorState = IdleState()
}
