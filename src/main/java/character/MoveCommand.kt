package character

import app.arena.script.WalkCommand
import geom.Point2D
import walk.RunState

/**
 * Runs the actor in its current gait straight to the walk's point; one that stops on arrival
 * leaves it in its idle clip there.
 */
class MoveCommand(walk: WalkCommand) : RunState(Point2D(walk.x, walk.z)) {
    init {
        setReady(walk.isStopOnArrival())
    }
}
