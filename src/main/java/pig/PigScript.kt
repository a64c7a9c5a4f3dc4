package pig

import app.arena.script.WalkCommand
import app.scenario.SceneSize
import character.MoveCommand
import character.ScriptScene
import command.DelayCommand

/**
 * The pig's own life between scenes: it walks in its gait to a random spot of the yard the scenes
 * use (x -250 to 250) and stands there 3 to 8 seconds. PigActor starts the next one when it ends.
 * A pig that stands in front of the yard (as at first, at depth 0) is put on a spot of it first.
 */
class PigScript : ScriptScene("pig") {
    override fun startScene() {
        val ground = SceneSize.ground()
        if (getActor().getWorldZ() < ground.frontZ) {
            placeAt(randomX(), randomZ(ground))
        }
        val walk = WalkCommand(randomX(), randomZ(ground))
        walk.setStopOnArrival(true)
        add(MoveCommand(walk))
        add(DelayCommand(3000L + random.nextLong(5000L)))
        complete()
    }

    private fun randomX(): Float = random.nextFloat() * 500f - 250f

    private fun randomZ(ground: SceneSize.Ground): Float = ground.frontZ + random.nextFloat() * (ground.backZ - ground.frontZ)
}
