/*
 * A blocking cat script that starts from a standing pose. It plays one random snow start animation
 * and one random snow end animation. It then resets the animation, shifts the cat a fixed scaled
 * distance in its facing direction and finishes. isBeyondStart checks beforehand that this shift
 * still leaves a 50-unit margin before the edge.
 */
package village.cat

import app.arena.script.ArenaActor
import creature.Pose
import rs.lib.mp.gl.actor.ActorScript
import util.StringHash
import kotlin.random.Random

class SnowScript : CatScript("ScriptCatUnderSnow") {

    init {
        setBlocking(true)
    }

    private fun advanceSnowStep(script: SnowScript, it: ActorScript) {
        script.arenaActor.resetAnimation()
        val o = script.actor
        // directionSign sets the sign of the shift; for example sign -1 and vectorScale 0.5
        // decrease worldX by 619.9.
        o.worldX = o.worldX + script.actor.directionSign * 1239.8f * script.arenaActor.vectorScale
    }

    override fun doStart() {
        requirePose(Pose.STAND)
        val random = Random
        this.addAnimation(startAnims.random(random))
        this.addAnimation(endAnims.random(random))
        addAction { advanceSnowStep(this, it) }
        this.addFinish()
    }

    companion object {

        private val startAnims: Array<String> = StringHash.numbered(
            "scene/snow/start_",
            3,
            1
        )

        private val endAnims: Array<String> = StringHash.numbered(
            "scene/snow/end_",
            3,
            1
        )

        // Whether there is room left for the snow scene in the actor's current direction.
        fun isBeyondStart(actor: ArenaActor): Boolean {
            val rootx = actor.edgeX(actor.direction)
            // Uses the same 1239.8 shift as advanceSnowStep, and multiplying by directionSign
            // makes the test work in both directions. Example facing +1, edge 2000, worldX 500,
            // vectorScale 1: 2000 - 50 - 1739.8 = 210.2 > 0, so the result is true.
            return actor.directionSign * (rootx - actor.directionSign * 50f - (actor.worldX + actor.directionSign * 1239.8f * actor.vectorScale)) > 0.0f
        }
    }
}
