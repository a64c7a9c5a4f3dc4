/*
 * Cat script for the swing scene. doStart claims the arena's swing place, loads the cat if needed
 * and picks sitting with a 40% chance. It then queues an entry that attaches the cat to the swing
 * at behind_trunk. Every queued animation becomes a SwingAnimation, which also plays a matching
 * animation on the swing itself. onQueueEmpty keeps adding loops until a random exit detaches the
 * cat, places it beside the anchor point and finishes. doFinish releases the place and detaches
 * the cat.
 */
package village.cat

import app.arena.script.ScriptTask as ScriptLauncher
import command.PlayCommand as AnimationTask
import geom.Point2D
import landscape.SpotInfo
import platform.Platform
import rs.lib.mp.gl.actor.ActorScript
import swing.SwingActor
import util.StringHash
import app.scenario.VillageArena
import kotlin.random.Random

class SwingScript : CatScript("ScriptCatSwings") {

    /**
     * Chosen once in doStart; it selects which branch onQueueEmpty runs.
     */
    private var sitting = false
    /**
     * Counts extra loops. Sitting exits when this exceeds 2 or on a 20% roll; standing exits only
     * when it exceeds 2 and a 20% roll succeeds.
     */
    private var idleCount = 0

    val swing: SwingActor
        get() = villageArena.swingPlace.swing

    /**
     * Below, coords[0] is used as worldX and coords[1] as worldZ.
     */
    val anchorPoint: Point2D
        get() = nav.getPoint(8).getPosition()

    override fun doStart() {
        // Throws IllegalStateException if another actor holds the place; SwingSpawner.canStart
        // tests the same condition.
        check(villageArena.swingPlace.owner == null) { "owner=" + villageArena.swingPlace.owner?.name }
        villageArena.swingPlace.owner = cat

        if (!cat.isLoaded()) {
            cat.load()
        }
        if (Random.nextFloat() < 0.4f) {
            sitting = true
        }

        // Option 1 faces the cat to direction 2 and only queues the attach step, so no entry or
        // stand_to_loop animation is queued.
        if (hasOption(1)) {
            cat.direction = 2
            queueBehindTrunk()
            return
        }

        if (cat.direction == 2) {
            playFrontStart()
        } else {
            playStartSequence()
        }

        if (sitting) {
            addAnimation("sit/start")
        }
        addAnimation("stand_to_loop")
    }

    override fun createAnimationTask(name: String, removeTracks: Boolean, addToQueue: Boolean): AnimationTask {
        return SwingAnimation(name)
    }

    override fun onQueueEmpty() {
        if (sitting) {
            addAnimation(swingNames.random(Random))
            // Example: at idleCount 2 with a roll of 0.5, the count becomes 3 and the loop
            // continues; on the next call the exit below is certain.
            if (idleCount <= 2 && !(Random.nextFloat() < 0.2f)) {
                idleCount++
                return
            }
            addAnimation("stand_to_loop")
            addAnimation("sit/end_down")
            addAction {
                if (swing.hasChild(cat)) {
                    swing.detachChild(cat)
                    swing.playAnimation("idle")
                }
                cat.direction = 2
                cat.resetAnimation()
                // Sitting exits place the cat 235.8 scaled units from the same -132 base used at
                // entry.
                cat.worldX = anchorPoint.coords[0] + -132.0f + cat.vectorScale * 235.8f
                cat.worldZ = anchorPoint.coords[1]
            }
            addFinish()
            return
        }

        // Not sitting
        if (idleCount > 2 && Random.nextFloat() < 0.2f) {
            val animName = if (Random.nextBoolean()) "front_big_end_shakes" else "front_short_end_shakes"
            playShakeAnimation(animName)
            addFinish()
            return
        }
        // A 10% chance inserts round_front and stand_to_loop before the plain loop.
        if (Random.nextFloat() < 0.1f) {
            playRoundStand()
        }
        addAnimation("loop")
        idleCount++
    }

    override fun doFinish() {
        // The place is cleared only if this cat still owns it.
        if (villageArena.swingPlace.owner == cat) {
            villageArena.swingPlace.owner = null
        }
        if (swing.hasChild(cat)) {
            swing.detachChild(cat)
            swing.playAnimation("idle")
        }
    }

    private fun playStartSequence() {
        addAction {
            // The back entry places the cat at the -132 base offset from the anchor and turns it
            // to direction 2 before start_back.
            cat.worldX = anchorPoint.coords[0] + -132.0f
            cat.worldZ = anchorPoint.coords[1]
            cat.direction = 2
        }
        addAnimation("start_back")
        queueBehindTrunk()
        if (Random.nextBoolean()) {
            addAnimation("ispect")
        }
        addAnimation("front_turn")
    }

    private fun playFrontStart() {
        addAction {
            cat.worldX = anchorPoint.coords[0] + -132.0f
            cat.worldZ = anchorPoint.coords[1]
        }
        val anim: AnimationTask = SwingAnimation("start_front_1")
        anim.setImmediate(true)
        addTask(anim)
        queueBehindTrunk()
        addAnimation("start_front_2")
    }

    private fun playRoundStand() {
        addAnimation("round_front")
        addAnimation("stand_to_loop")
    }

    private fun playShakeAnimation(name: String) {
        // Each shake ending has its own exit offset; an unknown name throws before anything is
        // queued.
        val targetX = when (name) {
            "front_big_end_shakes" -> 1467.7f
            "front_short_end_shakes" -> 949.0f
            else -> throw IllegalStateException("Unexpected animation $name")
        }
        addAnimation(name)
        addAction {
            if (swing.hasChild(cat)) {
                swing.detachChild(cat)
                swing.playAnimation("idle")
            }
            cat.direction = 2
            cat.resetAnimation()
            cat.worldX = anchorPoint.coords[0] + -132.0f + targetX * cat.vectorScale
            cat.worldZ = anchorPoint.coords[1]
        }
    }

    private fun queueBehindTrunk() {
        addAction {
            // The hasChild guard prevents a second attach when the cat is already a child of the
            // swing.
            if (!swing.hasChild(cat)) {
                swing.attachChild(cat, "behind_trunk", "behind_trunk", -120.0f, 0f)
            }
        }
    }

    companion object {
        private val swingNames: Array<String> = StringHash.numbered("sit/sad_", 5, 1)
    }

    /**
     * The constructor prefixes the name with scene/swing/ for the cat, while animName keeps the
     * bare suffix for the swing.
     */
    inner class SwingAnimation(animNameSuffix: String) : AnimationTask("scene/swing/$animNameSuffix") {

        private val animName: String = animNameSuffix

        /**
         * Left empty on purpose; the swing's matching animation is started in onStarted instead.
         */
        override fun onStart() {}

        override fun onStarted() {
            // All sit/sad_ names map to the single swing animation sit_sad_loop. Other names map
            // to swings/cat/ plus the suffix, played at Platform.getTimeSpeed.
            val anim = if (animName.startsWith("sit/sad_")) "swings/cat/sit/sit_sad_loop" else "swings/cat/$animName"
            swing.playAnimation(anim, timeScale = Platform.getTimeSpeed())
        }
    }

    /**
     * Launches SwingScript from TREE spot index 8 with fixed offsets, marked exclusive and
     * repeatable.
     */
    class SwingSpawner(private val arena: VillageArena) : ScriptLauncher(SpotInfo.Type.TREE) {

        init {
            setSpotIndex(8)
            setOffsets(arrayOf(-358.0f, 80.0f))
            setExclusive(true)
            setRepeatable(true)
        }

        override fun canStart(): Boolean {
            // Starts the script only while no actor owns the swing place, matching the check in
            // doStart.
            return arena.swingPlace.owner == null
        }

        override fun createScript(): ActorScript {
            return SwingScript()
        }
    }
}
