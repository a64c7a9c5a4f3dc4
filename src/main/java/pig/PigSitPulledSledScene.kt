/*
 * Plays the pig's sled idle, with a 10% chance of a wave before it, and resets the pose on
 * cleanup.
 */
package pig

import character.ScriptScene
import kotlin.random.Random

class PigSitPulledSledScene : ScriptScene("ScriptPigSitPulledSled") {

	override fun playSledAnimation() {
		if (Random.nextFloat() < 0.1f) {
			addPlayAnimation("sled/wave")
			addPlayAnimation("sled/idle")
			return
		}

		addPlayAnimation("sled/idle")
	}

	override fun cleanup() {
		this.poseActor.resetPose()
	}
}
