/*
 * Runs a bench scene in which the actor waits at a target point, sits, plays a chicken-feeding
 * clip, then plays idle clips until a time limit, and finally gets up, runs, idles and finishes.
 * buildScene queues the opening states, and buildSequence is asked for each further step, choosing
 * between one more idle clip and the closing chain. The tasks play clips on track 0 and advance it
 * every frame, and the feed clip calls the chicken feeder once per play.
 */
package app.fishing.winter

import geom.Point2D
import app.util.WeightedChooser as RandomChooser
import app.arena.script.FinishState
import app.scenario.holdState
import app.arena.script.ArenaEventDispatcher.Event as ScriptEvent
import app.arena.script.ArenaEventDispatcher.Listener as ScriptEventHandler
import spine.SpineAnimationParams as AnimationRequest
import command.ActorState
import walk.IdleState
import walk.RunState
import walk.WaitFor

class BenchChickenFeedScript : SceneBase("grandpa_bench_chicken_feed"), ScriptEventHandler<Any> {

    private var sitFinished = false
    /**
     * Shared by every ActionAnimTask: it is set to true when a task starts and cleared after the
     * first feed, so one play feeds at most once.
     */
    private var canFeed = true

    private val animNames: Array<String> = arrayOf(
        "bench/bench_sit",
        "bench/bench_idle_1",
        "bench/bench_idle_2",
        "bench/bench_idle_feed_chicken",
    )

    /**
     * Idle clips paired with the weights 1, 1 and 2, and choose() supplies the clip for each extra
     * idle step.
     */
    private val idleSelector = RandomChooser<String>(
        arrayOf(
            1f to "bench/bench_idle_1",
            1f to "bench/bench_idle_2",
            2f to "bench/bench_idle_feed_chicken",
        )
    )

    override fun getTransitionDuration(cur: String, next: String): Float {
        // Only a bench_sit to bench_sit switch gets the short 0.1 s blend, and every other pair
        // uses the base duration.
        if (cur == next && cur == "bench/bench_sit") return 0.1f
        return super.getTransitionDuration(cur, next)
    }

    override fun getWalkAnim(walkAnim: String, restart: Boolean): String? {
        if (walkAnim == "bench/bench_sit") {
            // For the sit clip, a restart maps to rotation/0 and a plain request maps to null,
            // while other clips go to the base class.
            return if (restart) "rotation/0" else null
        }
        return super.getWalkAnim(walkAnim, restart)
    }

    override fun buildScene() {
        getSpineRoot().setLoop(false)
        getActivities().add(context.getCatalog())
        holdState("grandpa_bench")

        enableSlot()

        // The pause is added only when leadState is ready and the character is not yet done, and
        // the other states follow in the order shown.
        if (leadState.isReady && !getCharacter().isDone()) new(PauseTask())

        val startX = Point2D(context.getGround().getY(actor), 65f)
        val waitFor = WaitFor(34)
        waitFor.setTarget(startX)
        new(waitFor)
        new(SitTask())
        new(ActionAnimTask("bench/bench_idle_feed_chicken"))
        super.buildScene()
    }

    override fun buildSequence() {
        // While sitFinished is false and currentTime() is at most 120, each call adds one idle
        // clip and returns; otherwise the get-up chain is added.
        if (!sitFinished && !(currentTime() > 120f)) {
            new(ActionAnimTask(idleSelector.choose()))
            return
        }

        new(GetUpTask())
        new(RunState(2))
        new(IdleState())
        new(spineStep)
        new(FinishState())
    }

    fun onBenchEvent(e: ScriptEvent) {
    }

    override fun onExit() {
        super.onExit()
        getScriptEvents().removeListener(this)
    }

    /**
     * Any argument that is not an Event makes the cast throw ClassCastException.
     */
    override fun onEvent(e: Any) = onBenchEvent(e as ScriptEvent)

    inner class SitTask : ActorState() {
        private val label = "sit"
        override fun getName(): String = label

        override fun onStart() {
            arena.playAnimation(0, animNames[0], false)
        }

        override fun onUpdate(dt: Float) {
            advance(0, dt)
            updateSpeed(dt)
        }
    }

    inner class ActionAnimTask(private val animName: String) : ActorState() {
        private val label = "action(${animName})"
        override fun getName(): String = label

        override fun onStart() {
            canFeed = true
            arena.playAnimation(0, animName, false)
        }

        override fun onUpdate(dt: Float) {
            val entry = getSpineBody().getTrackEntry(0)

            // Food is thrown once, past the middle of the feeding animation
            if (animName == "bench/bench_idle_feed_chicken" && canFeed && entry != null) {
                // For example, at 1.1 s of a 2 s clip the ratio is 0.55, so the chickens are fed
                // and canFeed turns false, and a missing track entry skips the check.
                val ratio = entry.getTrackTime() / entry.getTrackDuration()
                if (ratio > 0.5f) {
                    context.getChickens().feed(34)
                    canFeed = false
                }
            }

            advance(0, dt)
            updateSpeed(dt)
        }
    }

    inner class GetUpTask : ActorState() {
        private val label = "getup"
        override fun getName(): String = label

        override fun onStart() {
            val request = AnimationRequest(
                "bench/bench_sit",
                false,
                false,
                true,
            )
            arena.setTrack(0, request)
        }

        override fun onUpdate(dt: Float) {
            advance(0, dt)
            updateSpeed(dt)
        }
    }
}
