package village.cat

import app.arena.script.ActivityResult
import creature.Pose
import geom.Point2D
import walk.RunState
import kotlin.random.Random

/**
 * The cat's life loop: it wanders between a few places, sits or rests there, walks to the swing
 * and rides it when it is free and, in winter, dives under the snow.
 */
class CatMainScript : CatScript("ScriptCatMain") {
    private var placeOnStart = false

    private val swingSpawner by lazy { SwingScript.SwingSpawner(villageArena) }

    /**
     * The first run after the landscape opens puts the cat at one of its places at once.
     */
    fun prepareStart() {
        placeOnStart = true
    }

    override fun doStart() {
        super.doStart()
        if (placeOnStart) {
            spawn(NODES.random(Random))
        }
    }

    override fun resolveActivity(activityId: String): ActivityResult = ActivityResult.ACCEPT

    override fun onQueueEmpty() {
        if (Random.nextFloat() < 0.1f && swingSpawner.isAvailable()) {
            val script = swingSpawner.start(cat)
            if (script != null) {
                val offsets = swingSpawner.getOffsets()
                requirePose(Pose.STAND)
                add(RunState(swingSpawner.getLocationId(), Point2D(offsets[0], offsets[1])))
                add(script)
                return
            }
        }
        if (getContextName() == "winter" && SnowScript.isBeyondStart(cat) && Random.nextFloat() < 0.1f) {
            add(SnowScript())
            return
        }
        if (Random.nextFloat() < 0.3f) {
            requirePose(Pose.STAND)
            add(RunState(NODES.random(Random)))
            return
        }
        if (Random.nextBoolean()) {
            requirePose(Pose.SIT)
            addAnimation(CatActor.sitIdleNames.random(Random))
        } else {
            requirePose(Pose.LIE)
            addAnimation(CatActor.restIdleNames.random(Random))
        }
    }

    companion object {
        private val NODES = arrayOf(34, 8, 2, 3)
    }
}
