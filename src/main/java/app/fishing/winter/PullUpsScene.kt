/*
 * Scripts a pull-up routine on a tree branch: a random number of failed starts, then attaching the
 * character to the branch, a random run of pull-ups, a fail and an end, and finally detaching.
 * Each step is a PullUpAction, which plays the same animation name on the character state and on
 * the branch. Detaching happens in the last queued callback and again in onExit, and a hasAttached
 * check guards both places.
 */
package app.fishing.winter

import command.PlayCommand as AnimationState
import app.arena.script.ScriptTask
import util.RandomUtil as RandomPicker
import rs.core.MpLogger
import rs.lib.mp.gl.actor.ActorScript
import tree.TreeActor

class PullUpsScene : SceneBase("grandpa_pullups") {

    private val pullUpsTrack: Lazy<ScriptTask> = lazy { PullUpsTrack() }

    init {
        setEndAnimation("activity_pullups")
    }

    override fun getScriptTask(): ScriptTask = pullUpsTrack.value

    override fun buildSequence() {
        // Each pair is a weight and a count. The loop below is inclusive, so a pick of 0 still
        // adds one failed start and a pick of 3 adds four.
        val tries = RandomPicker.pick(0.5f to 0, 0.2f to 1, 0.1f to 2, 0.05f to 3)

        if (!MpLogger.rd) {
            for (i in 0..tries) {
                startState(PullUpAction("pull_up/start_fail"))
            }
        }

        // Attaching runs only once the branch reports it has loaded.
        addCallback { getBranch().whenLoaded { getBranch().attachActor(getCharacterActor(), "branch_behind_trunk", "branch_behind_trunk", 40.0f, 170.0f) } }
        startState(PullUpAction("pull_up/start"))

        val r = RandomPicker.nextLong(2L, 20L)
        // The range is inclusive, so r = 2 queues three default pull-ups.
        for (i in 0L..r) {
            startState(PullUpAction("pull_up/default"))
        }
        startState(PullUpAction("pull_up/fail"))
        startState(PullUpAction("pull_up/end"))
        addCallback {
            if (getBranch().hasAttached(getCharacterActor())) {
                getBranch().detachActor(getCharacterActor())
            }
        }
        startActions()
    }

    override fun onExit() {
        if (getBranch().hasAttached(getCharacterActor())) {
            getBranch().detachActor(getCharacterActor())
        }
    }

    private fun getBranch(): TreeActor = getLandscape().getTreeGroup().getTree()

    inner class PullUpAction(private val animName: String) : AnimationState(animName) {
        override fun onEnter() {
            super.onEnter()
            getBranch().setAnimation(animName)
        }
    }

    private inner class PullUpsTrack : ScriptTask() {
        override fun getScene(): ActorScript = this@PullUpsScene

        init {
            setNodeId(8)
            setSpeed(-1.0f)
            setDirection(1)
            setFixed(true)
        }
    }
}
