/*
 * Runs a well scene in which the grandpa stands, draws water in step with the well's own
 * animation, runs, idles and walks home through a well-specific entry. buildScene swaps in the
 * well walk clips and registers a step listener. onExit restores the plain walk name and removes
 * that listener, so the two must stay paired. Animation events and footsteps play the bucket and
 * well sounds.
 */
package app.fishing.winter

import geom.Point2D
import util.RandomUtil as RandomPicker
import app.arena.script.FinishState
import spine.actor.SpineActor
import command.ActorState
import util.StringHash
import walk.IdleState
import walk.RunState

class GrandpaWellScript : SceneBase("grandpa_well") {

    private val initialized = true

    companion object {
        private val bucketNames = StringHash.makeNames("well_bucket_", 2, 1)
    }

    private val wellActor: SpineActor
        get() = context.getWell().getActor()

    override fun getTransitionDuration(cur: String, next: String): Float {
        // Clips starting with home_out, the kind that getHomeTransition returns, switch with no
        // blend, and home_in_45 clips blend over 0.25 s.
        if (next.startsWith("home_out")) return 0f
        if (next.startsWith("home_in_45")) return 0.25f
        return super.getTransitionDuration(cur, next)
    }

    override fun onExit() {
        getWalkAnimations().setWalkName("walk")
        getCharacter().getStepEvent().remove(::onStepStart)
    }

    override fun buildScene() {
        setSpeed(0f)
        getWalkAnimations().setSource(WellWalkAnimations())

        // When track 1 is present the stand plays directly; otherwise setStand(1) is called and a
        // looping RunState(33), marked not ready, is queued.
        if (hasTrack(1)) {
            requireTrackZero(1)
            playStandAt(33)
        } else {
            setStand(1)
            val standState = RunState(33)
            standState.setLoop(true)
            standState.setReady(false)
            new(standState)
        }

        new(TakeWaterTask())
        new(RunState(2))
        new(IdleState())
        new(
            GrandpaActor.HomeTask(
                getWalkAnimations()
            ).apply {
                setLoop(false)
                setPath(
                    Pair(
                        "well/home_in_45",
                        "open_home_in_well"
                    )
                )
            }
        )
        new(FinishState())
        getCharacter().getStepEvent().add(::onStepStart)
    }

    override fun getHomeTransition(walkTracks: Int): Pair<String, String> {
        requireTrackZero(1)
        // require throws IllegalArgumentException unless exactly one walk track is passed.
        require(walkTracks == 1)
        return Pair(
            "well/home_out",
            "open_home_out"
        )
    }

    private fun onStepStart(offset: Int) {
        // Offsets 0 and 1 both map to the first bucket name, offset 2 maps to the second, and so
        // on.
        val index = if (offset == 0) 0 else offset - 1
        val sound = bucketNames[index] + ".ogg"
        getSoundTarget().play(sound, volume = 0.1f)
    }

    inner class TakeWaterTask : ActorState() {
        private val label = "takeWater"
        override fun getName(): String = label

        override fun onStart() {
            // checkNotNull throws IllegalStateException when no track entry comes back, because
            // the listener is set on that entry.
            val entry = checkNotNull(arena.playAnimation(0, "well/take_water2", false))
            entry.setListener { _, type, _, eventName ->
                if (type == 5) {
                    when (eventName) {
                        "rotate_well_handle" -> getSoundTarget().play("well_rotate.ogg")
                        "pour_water" -> getSoundTarget().play("well_fill.ogg", volume = 0.5f)
                        "put_buckets" -> {
                            val name = RandomPicker.pick(bucketNames)
                            getSoundTarget().play(name + ".ogg", volume = 0.2f)
                        }
                    }
                }
                Unit
            }
            wellActor.setAnimation(0, "animation2", false, false)
            // Copies the two values of Point2D(0f) into slots 0 and 2 of the root pose's value
            // array.
            val currentPose = getSpineRoot().getPose()
            val pos = Point2D(0f)
            currentPose.getValues()[0] = pos.getValues()[0]
            currentPose.getValues()[2] = pos.getValues()[1]
        }

        override fun onUpdate(dt: Float) {
            val entry = getSpineBody().getTrackEntry(0)
            // The well follows the grandpa's animation time
            val targetCurrent = wellActor.getSpine().getState().getCurrent(0)
            if (entry != null && targetCurrent != null) {
                targetCurrent.setTrackTime(entry.getTrackTime())
            }

            // The sync above runs every frame before this check, and the task finishes once the
            // grandpa's entry is complete or missing.
            if (entry != null && !entry.isComplete()) {
                return
            }

            finish()
        }
    }
}
