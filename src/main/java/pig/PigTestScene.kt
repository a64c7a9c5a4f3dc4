/*
 * Sets up a paused test scene in which the pig stands facing direction 2 at the ground's center
 * and uses a biped gait. That gait's walk and idle are driven by a custom track listener. The
 * listener plays or stops a looping default walk animation on track 1. Cleanup restores the walk
 * animation.
 */
package pig

import character.PigPose
import character.ScriptScene
import command.ActorState
import app.arena.script.FinishState
import geom.Point2D
import motion.Gait
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor

class PigTestScene : ScriptScene("pig_test") {
	val pig: PigActor
		get() = this.arena.pig

	override fun cleanup() {
		this.pig.setAnimation("walk")
	}

	override fun startScene() {
		// The scene is set to start paused before the gait and position are prepared.
		isPausedInitially = true

		prepare()
		setupBipedWalk()
	}

	private fun setupBipedWalk() {
		val gait = Gait("biped")
		gait.setPath("walk/biped")
		// The track factory makes the gait build a BipedWalkTrack for each actor state that walks
		// with it.
		gait.setTrackFactory { c -> this.createWalkTrack(c) }
		this.pig.registerAndSetGait(gait)

		this.pig.setDirection(2)
		this.pig.setPose(PigPose.STAND)
		this.actor.setWorldPositionXZ(Point2D(0f, this.stage().ground().centerZ()))

		val finishState = FinishState()
		// Unlike the judge scene's finish, this one is not final.
		finishState.setSkippable(true)
		addScript(finishState)
	}

	private fun createWalkTrack(c: ActorState): Gait.Listener {
		return BipedWalkTrack(c)
	}

	class BipedWalkTrack(c: ActorState) : Gait.Listener() {
		private val actor = c.actor as SpineActor
		private var walkTrackEntry: SpineTrackEntry? = null

		override fun playBipedIdle() {
			// Idle stops track 1, which the walk listener uses below.
			this.actor.stopTrack(1)
		}

		override fun startDefaultWalkTrack(walkTrack: SpineTrackEntry, index: Int) {
			// The loop always plays walk/biped/default_track on track 1, whatever walkTrack and
			// index the gait passes in.
			this.walkTrackEntry = this.actor.playTrackAnimation(
				1,
				"walk/biped/default_track",
				true,
			)
		}
	}
}
