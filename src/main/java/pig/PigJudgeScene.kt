/*
 * Scripts a scene in which the pig runs in, faces front and holds up a randomly chosen sign, then
 * acts out a good or a bad result. The random rolls decide the sign and the action. Callbacks set
 * the sign and, at the end, clear it and move the pig to the bench level. Cleanup removes the sign
 * and restores the default level.
 */
package pig

import app.village.VillageLevel
import app.arena.script.WalkCommand
import app.scenario.SceneSize
import character.MoveCommand
import character.PigPose
import character.ScriptScene
import app.arena.script.FinishState
import geom.Point2D
import app.util.WeightedChooser as WeightedPicker
import rs.lib.mp.gl.actor.ActorScript
import util.StringHash as NameSequence
import kotlin.random.Random

class PigJudgeScene : ScriptScene("pig_judge") {
	val pig: PigActor
		get() = arena.pig

	override fun cleanup() {
		this.pig.spine.setAttachment("sign", "")
		this.pig.setLevelId(VillageLevel.Id.defaultId())
	}

	override fun startScene() {
		// An inactive pig is reset first, so the scene starts from a known state.
		if (!this.pig.isActive) this.pig.resetState()

		this.pig.setDirection(2)
		this.pig.setPose(PigPose.STAND)

		val start = Point2D(-250f, (179 + 1042).toFloat())
		this.pig.setWorldPositionXZ(start)

		val walk = WalkCommand(250f, SceneSize.frontZ() + 10f)
		walk.setStopOnArrival(true)
		this.pig.setAnimation("run")
		val walkCommand = MoveCommand(walk)
		addScript(walkCommand)

		setScenePose(PigPose.VERTICAL_FRONT)

		val random = Random
		// success has an 80% chance, and veryHigh only comes after a success with a further 50%,
		// so it happens 0.8 × 0.5 = 40% of the time.
		val success = random.nextFloat() < 0.8f
		val veryHigh = success && random.nextFloat() < 0.5f

		val commonSign = commonSigns.pick()
		val rareSign = rareSigns.pick()
		// A success shows a sign from commonSigns and a failure one from rareSigns.
		val sign = if (success) commonSign else rareSign

		// In the veryHigh case the rare sign is shown first during start_false, and the following
		// callback then swaps it for the common sign before the start animation.
		if (veryHigh) {
			val cb: (ActorScript) -> Unit = { this.setFalseSign(rareSign, it) }
			this.addCallback(cb)
			addPlayAnimation("scene/skates_judge/start_false")
		}

		val func: (ActorScript) -> Unit = { this.setStartSign(sign, it) }
		this.addCallback(func)
		addPlayAnimation("scene/skates_judge/start")

		// On success the action is picked at random from the generated action names; otherwise it
		// is always action_bad.
		val actionName = if (success) actionNames.random(random) else "scene/skates_judge/action_bad"
		addPlayAnimation(actionName)
		addPlayAnimation("scene/skates_judge/end")

		val end: (ActorScript) -> Unit = { this.clearSignAndBench(it) }
		this.addCallback(end)

		val finishState = FinishState()
		finishState.setSkippable(true)
		finishState.setFinal(true)
		addScript(finishState)
		complete()
	}

	private fun setFalseSign(sign: String, it: ActorScript) {
		this.pig.spine.setAttachment("sign", sign)
	}

	private fun setStartSign(sign: String, it: ActorScript) {
		this.pig.spine.setAttachment("sign", sign)
	}

	private fun clearSignAndBench(it: ActorScript) {
		this.pig.spine.setAttachment("sign", "")
		this.pig.setAnimation("run")
		// worldZ is saved and written back around the level change, so the pig keeps its depth on
		// the bench level.
		val z = this.pig.worldZ
		this.pig.setLevelId(VillageLevel.Id.BENCH)
		this.pig.worldZ = z
	}

	companion object {
		private val actionNames = NameSequence.generate("scene/skates_judge/action_", 6, 1)
		private val rareSigns = WeightedPicker(
			arrayOf(
				0.5f to "2",
				0.5f to "3"
			)
		)
		private val commonSigns = WeightedPicker(
			arrayOf(
				0.1f to "heart",
				0.1f to "smile",
				0.1f to "troll",
				0.2f to "7",
				0.3f to "9",
				0.5f to "10"
			)
		)
	}
}
