/*
 * Keeps grandma knitting on the bench until her knitting item is reached or she has idled too
 * long. Setup resets the owner's state, holds the bench state, builds a KnitInteraction over the
 * owner and the knit progress, and registers it with the owner. Each think either replays the
 * default knitting loop or, once progress reaches the interaction's item, completes the
 * interaction. After more than maxIdle counted thinks it queues an ending, and the nested
 * GrandmaKnitActor task is what creates this scene.
 */
package app.fishing.winter

import app.arena.script.FinishState
import app.scenario.holdState
import character.StartScene
import config.SceneWeights
import grandma.GrandmaScene
import interaction.KnitInteraction
import knitting.KnitProgress
import app.arena.script.ScriptTask
import landscape.Villager
import rs.lib.mp.gl.actor.ActorScript as Scene
import kotlin.random.Random

class KnitScene : GrandmaScene("grandma_knit") {

    private var idleCount = 0
    private lateinit var knitInteraction: KnitInteraction
    private var maxIdle = 10
    /**
     * Drawn once per scene instance, with a 50% chance, and read only by finishKnitting to pick
     * the ending animation.
     */
    private var fatalityEnding: Boolean = Random.nextDouble() < 0.5

    /**
     * Queues the chosen ending, then the bench exit, then starts a fresh enabled ScriptTask
     * through StartScene, with FinishState appended last to end this scene.
     */
    private fun finishKnitting() {
        val anim = if (fatalityEnding) "bench/knitting/fatality" else "bench/knitting/end"
        addAnimation(anim)
        addAnimation("bench/end")
        val s = ScriptTask()
        s.setEnabled(true)
        pushAction(StartScene(s))
        addAction(FinishState())
    }

    private fun getKnitSettings(): KnitProgress {
        return sceneContext().knitProgress()
    }

    override fun allowsBaseAnim(baseAnim: String): Boolean {
        return false
    }

    override fun onThink() {
        // In the FINISH phase only the default loop is replayed, but the think still counts toward
        // maxIdle.
        if (knitInteraction.phase() == KnitInteraction.Phase.FINISH) {
            addAnimation("bench/knitting/default")
        } else {
            val knitTypeIndex = knitInteraction.itemId()
            // Registers the interaction's item in the progress if it is missing, so the checks
            // below always see it there.
            if (!getKnitSettings().hasItem(knitTypeIndex)) {
                getKnitSettings().addItem(knitTypeIndex)
            }
            // Throws IllegalStateException if the owner's current item is not the interaction's
            // item.
            check(knitSettingsOwner().currentItem() == knitTypeIndex)
            // When progress has reached the item, the interaction completes, and the early return
            // skips idle counting.
            if (getKnitSettings().currentItem() == knitTypeIndex) {
                interactionDone(knitInteraction)
                return
            }
            addAnimation("bench/knitting/default")
        }
        // With maxIdle 10, the eleventh counted think is the first to call finishKnitting.
        idleCount++
        if (idleCount > maxIdle) {
            finishKnitting()
        }
    }

    override fun onSetup() {
        knitSettingsOwner().resetState()
        holdState("grandma_bench")
        setActive(1)
        if (!isActivityAllowed(1)) {
            addAnimation("bench/start")
            addAnimation("bench/knitting/start")
        }
        // knitInteraction is lateinit, so onThink relies on this assignment having run first.
        knitInteraction = KnitInteraction(knitSettingsOwner(), getKnitSettings())
        knitSettingsOwner().setInteraction(knitInteraction)
    }

    class GrandmaKnitActor : ScriptTask() {

        init {
            setNodeId(34)
            // getValue throws NoSuchElementException if SceneWeights has no entry for GRANDMA.
            setWeight(SceneWeights.weights().getValue(Villager.GRANDMA).toFloat())
            setDelay(65.0f)
            setEnabled(true)
        }

        override fun createScene(): Scene {
            return KnitScene()
        }
    }
}
