/*
 * Makes the character wander a randomly chosen route of navigation nodes, playing a few mini-scene
 * animations along the way, and sends it home once more than 90 seconds have elapsed. Mini-scene
 * animations play at a speed that falls as the weather heat rises. Walking toward one of them uses
 * the rotation/0 animation. The lateinit points must be assigned in buildScene before
 * buildSequence reads them on the wandering path.
 */
package app.fishing.winter

import command.PlayCommand as AnimationState
import app.arena.script.ArenaEventDispatcher as EventSource
import app.arena.script.FinishState
import rand.NonRepeatingRandom
import walk.IdleState
import walk.RunState

class WanderScene : SceneBase("grandpa_wander"), EventSource.Listener<EventSource.Event> {
    private lateinit var points: Array<Int>

    override fun onEvent(event: EventSource.Event) {
    }

    override fun buildSequence() {
        // Past 90 seconds the scene skips wandering: it runs to node 2, idles and leaves, and
        // points is never read on this path.
        if (elapsedSeconds > 90.0f) {
            startState(RunState(2))
            startState(IdleState())
            startState(createLeaveState())
            startState(FinishState())
            return
        }

        startState(RunState(points))

        // When it is hot, a nextFloat() above 0.7 adds a sweat animation, which is about a 30%
        // chance for a uniform value in [0, 1).
        if (getWeather().isHot() && random.nextFloat() > 0.7f) {
            startState(AnimationState("mini_scene/sweat"))
        }

        // The last entry (sweat) is left out of the random picks
        val count = random.nextInt(2, 5)
        for (i in 0 until count) {
            val anim = miniSceneAnims[miniSceneRandom.nextInt(7)]
            startState(AnimationState(anim))
        }

        if (getWeather().isHot() && random.nextFloat() > 0.7f) {
            startState(AnimationState("mini_scene/sweat"))
        }
    }

    /**
     * Mini-scene animations use the heat-based speedScale in place of the base speed.
     */
    override fun getAnimSpeed(i: Int, name: String): Float {
        if (miniSceneAnims.contains(name)) {
            return speedScale
        }
        return super.getAnimSpeed(i, name)
    }

    override fun onLeave() {
        super.onLeave()
    }

    override fun onExit() {
        super.onExit()
        getEventDispatcher().removeListener(this)
    }

    override fun buildScene() {
        arenaActor.setDefaultSpeed(0.65f)

        // The route is either six nodes or four nodes, each equally likely if nextBoolean is fair.
        points = if (random.nextBoolean()) {
            arrayOf(8, 9, 34, 2, 3, 18)
        } else {
            arrayOf(1, 23, 0, 5)
        }

        if (hasDirectionFlag(1)) {
            // With direction flag 1, the character starts at a random node of the route instead of
            // at the start.
            placeAtNode(points.random())
        } else {
            placeAtStart()
            if (getWeather().isRaining() && !getCharacter().hasUmbrella()) {
                startState(SceneBase.UmbrellaState())
            }
        }
        super.buildScene()
    }

    override fun updateSpeed(j: Long) {
        // The speed falls linearly with heat: heat 0 gives 0.7 and heat 1 gives about 0.5.
        speedScale = -0.19999999f * getWeather().getHeat() + 0.7f
        super.updateSpeed(j)
    }

    override fun getWalkAnim(walkAnim: String, to: Boolean): String? {
        if (miniSceneAnims.contains(walkAnim) && to) {
            return "rotation/0"
        }
        return super.getWalkAnim(walkAnim, to)
    }

    private val miniSceneRandom = NonRepeatingRandom(2)
    private var speedScale = 1.0f
    private val miniSceneAnims: Array<String> = arrayOf(
        "mini_scene/forgot_something",
        "mini_scene/it_seemed",
        "mini_scene/look_in_the_sky",
        "mini_scene/scratch_beard",
        "mini_scene/scratch_head",
        "mini_scene/pluck_a_flower",
        "mini_scene/thinkig_like_steve",
        "mini_scene/sweat"
    )
}
