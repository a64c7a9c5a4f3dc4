/*
 * Runs a scripted scene in which the main actor claims the landscape's apple tree, works through a
 * randomly built, season-dependent queue of kick, shake and apple steps, and releases the tree on
 * finish. doStart fills the queue with TreeAnimationAction and ShakeMega2Action steps and only
 * then calls startActions. Each step plays an actor animation; tree steps also play a tree
 * animation and, in some seasons, an overlay animation, with sounds fired from Spine "snd" events.
 * The tree's owner is the shared lock: TreeShakeTask may start only while it is null, doStart sets
 * it and doFinish clears it. Both step types pull the actor toward location 8, the task's
 * location, and wait on isIdleComplete.
 */
package app.fishing.winter

import app.arena.script.ArenaEventDispatcher as ScriptCommands
import app.arena.script.ScriptTask
import command.ActorState
import platform.Platform
import geom.Point2D
import geom.Point3D as Vector3
import app.arena.script.ScriptTarget as ActorHost
import rs.lib.mp.pixi.getScale
import rs.lib.mp.pixi.setScale
import rs.lib.mp.pixi.setVisible
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams as PlayOptions
import spine.actor.SpineActor

class GrandpaAppleTreeScene : SceneBase("grandpa_apple_tree"), ScriptCommands.Host<ScriptCommands.Event> {
    /**
     * Built on the first getScriptTask call, so this scene instance always hands out the same task
     * object.
     */
    private val task: ScriptTask by
    lazy {
        TreeShakeTask()
    }
    /**
     * Indexed by action index 0..7 through pickAnimationName. Index 3 repeats the entry of index
     * 2, so outside autumn and winter ShakeMega2Action plays the same actor animation as index 2.
     * getRotationAnimation also uses this array to recognise the scene's animations.
     */
    private val actorAnimations = arrayOf(
        "tree/kick_tree",
        "tree/shake_apple_tree",
        "tree/shake_apple_tree_mega",
        "tree/shake_apple_tree_mega",
        "apple/juggle apples",
        "reaction/look_in_the_sky",
        "apple/collection",
        "apple/eat"
    )

    /**
     * Tree-side animations for indices 0..3, picked by getIdleAnimationName; entry 4 names the
     * same idle animation that isIdleComplete starts by literal.
     */
    private val treeAnimations = arrayOf("kick_tree", "shake_apple_tree", "shake_apple_tree_mega", "shake_apple_tree_mega2", "idle")
    /**
     * Seasons in which kicks and the closing apple steps are queued; other seasons outside winter,
     * spring and naked get only shakes.
     */
    private val fruitSeasons = listOf("summer")

    /**
     * Undoes what doStart set up: frees the tree so TreeShakeTask.canStart can pass again, stops
     * the "tree_shake" effect and detaches this scene from the dispatcher.
     */
    override fun doFinish() {
        getLandscape().getAppleTree().setOwner(null)
        getStage().getEffects().stop("tree_shake")
        getScriptCommands().removeListener(this)
    }

    override fun onEvent(event: ScriptCommands.Event) {
    }

    override fun doStart() {
        // Throws IllegalStateException naming the current owner if the tree is already claimed,
        // even though canStart checks the same condition.
        check(getLandscape().getAppleTree().getOwner() == null) {
            "owner=${getLandscape().getAppleTree().getOwner()?.name}"
        }
        getLandscape().getAppleTree().setOwner(getMainActor())
        prepareActor()
        getMainActor().setDirection(1)
        // The range is inclusive, so a drawn value n gives n+1 passes; for n=2 three kicks are
        // queued, each followed by a look-at-sky step (index 5) on a coin flip. Index 5 is above
        // 2, so that step plays only the actor animation, with no tree animation or sound.
        for (i in 0..getRandom().nextIntBetween(1, 3)) {
            addStep(TreeAnimationAction(0))
            if (getRandom().nextBoolean()) {
                addStep(TreeAnimationAction(5))
            }
        }
        // Winter reads the season id from the model while the other branches use getSeason; it
        // hides both apple slots, then queues repeated shakes and ends with the seasonal mega
        // shake.
        if (getContext().getModel().getSeasonModel().getSeasonId() == "winter") {
            getTreeSpine().setSlotAlpha("apple_1", 0f)
            getTreeSpine().setSlotAlpha("apple_2", 0f)
            for (i in 0..getRandom().nextIntBetween(1, 3)) {
                addStep(TreeAnimationAction(1))
            }
            addStep(TreeAnimationAction(2))
        } else if (listOf("spring", "naked").contains(getSeason())) {
            getTreeSpine().setSlotAlpha("apple_1", 0f)
            getTreeSpine().setSlotAlpha("apple_2", 0f)
        } else {
            // Each pass draws 0, 1 or 2 from nextInt(3): 0 kicks, 1 shakes, 2 runs the mega2
            // shake.
            for (i in 0..getRandom().nextIntBetween(3, 6)) {
                var t = getRandom().nextInt(3)
                // Kicking only happens in seasons with fruit
                if (t == 0 && !fruitSeasons.contains(getSeason())) {
                    t = 1
                }
                when (t) {
                    0 -> addStep(TreeAnimationAction(0))
                    1 -> addStep(TreeAnimationAction(1))
                    2 -> addStep(ShakeMega2Action())
                }
            }
            // Collection (6) is always followed by either juggling (4) or eating (7), and only in
            // fruit seasons.
            if (fruitSeasons.contains(getSeason())) {
                addStep(TreeAnimationAction(6))
                if (getRandom().nextBoolean()) {
                    addStep(TreeAnimationAction(4))
                } else {
                    addStep(TreeAnimationAction(7))
                }
            }
        }
        // Dispatched once the queue is complete and just before startActions runs it.
        getScriptCommands().dispatch(ScriptCommands.Event("tree_shake", this, broadcast = true))
        startActions()
    }

    /**
     * A zero mix means the mega shake and eating replace the previous animation with no crossfade;
     * the autumn and winter mega variants have other names and get the default mix.
     */
    override fun getMixDuration(cur: String, next: String): Float {
        return if (next == "tree/shake_apple_tree_mega" || next == "apple/eat") 0f else super.getMixDuration(cur, next)
    }

    override fun getScriptTask(): ScriptTask {
        return task
    }

    override fun doInterrupt() {
        finish()
    }

    /**
     * Maps an action index to the actor animation, swapping indices 0, 2 and 3 for seasonal
     * variants. Example: index 3 gives "tree/shake_autumn_tree_mega2" in autumn, the same winter
     * mega as index 2 in winter, and actorAnimations[3] in summer. Any index outside 0..7 throws
     * on the array lookup.
     */
    private fun pickAnimationName(i: Int): String {
        when (i) {
            2 -> {
                if (getSeason() != "winter") {
                    if (getSeason() == "autumn") {
                        return "tree/shake_autumn_tree_mega"
                    }
                } else {
                    return "tree/shake_winter_tree_mega"
                }
            }
            3 -> {
                if (getSeason() == "winter") {
                    return "tree/shake_winter_tree_mega"
                }
                if (getSeason() == "autumn") {
                    return "tree/shake_autumn_tree_mega2"
                }
            }
            0 -> {
                if (getSeason() == "winter") {
                    return "tree/kick_winter_tree"
                }
            }
        }
        return actorAnimations[i]
    }

    /**
     * Returns the tree actor; its animations are started on track 0 by the steps and by
     * isIdleComplete.
     */
    private fun getTrack(): SpineActor {
        return getLandscape().getAppleTree().getTree()
    }

    /**
     * Returns treeAnimations[i] unchanged for every season; the two step types pass in only
     * indices 0..3.
     */
    private fun getIdleAnimationName(i: Int): String {
        // Seasonal branches have no own animation; the default one is used
        when (i) {
            0, 2 -> when (getSeason()) {
                "autumn" -> {}
                "winter" -> {}
            }
            3 -> when (getSeason()) {
                "autumn" -> {}
                "summer" -> {}
                "winter" -> {}
            }
        }
        return treeAnimations[i]
    }

    private fun getTreeSpine(): SpineObject {
        return getTrack().getSpine()
    }

    private fun getOverlayTrack(): SpineActor {
        return getLandscape().getAppleTree().getOverlay()
    }

    /**
     * Chooses the overlay animation for an index and season; null leaves the overlay untouched,
     * which happens for every index in spring and summer and for any index above 3.
     */
    private fun getSkinNameForIndex(i: Int): String? {
        return when (i) {
            0 -> if (getSeason() == "winter") "kick_winter_tree" else null
            1 -> if (getSeason() == "winter") "kick_winter_tree" else null
            2 -> when (getSeason()) {
                "autumn" -> "shake_autumn_tree_mega"
                "winter" -> "shake_winter_tree_mega"
                else -> null
            }
            3 -> when (getSeason()) {
                "autumn" -> "shake_autumn_tree_mega2"
                "winter" -> "shake_winter_tree_mega"
                else -> null
            }
            else -> null
        }
    }

    /**
     * One queued step driven by actionIndex: indices 0..2 animate actor and tree together, while
     * 4..7 play only an actor animation.
     */
    inner class TreeAnimationAction(private val actionIndex: Int) : ActorState() {
        private val label = "action($actionIndex)"

        /**
         * Spine listener: only event type 5 named "snd" plays a sound; every other event is
         * ignored.
         */
        private fun playKickSound(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("kick.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        private fun playTreeShakeSound(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("treeshake.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        private fun playTreeShakeSound2(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("treeshake2.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        private fun playKick2Sound(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("kick2.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        /**
         * Returns false while either the scene's track 0 entry or the tree spine's track 0 entry
         * is still running; a missing entry counts as done. When both are done it starts the
         * looping idle animation on the tree at the platform time scale before returning true.
         */
        private fun isIdleComplete(scene: GrandpaAppleTreeScene): Boolean {
            val entry = scene.getSpineTracks().getCurrentEntry(0)
            val current = scene.getTreeSpine().getState().getCurrent(0)
            if (entry != null && !entry.isComplete()) return false
            if (current != null && !current.isComplete()) return false
            scene.getTrack().playAnimation(0, "idle", true, false).setTimeScale(Platform.getTimeScale())
            return true
        }

        /**
         * Writes the coordinates of Point2D(0f) into velocity components 0 and 2, leaving
         * component 1 as it is.
         */
        override fun onStart() {
            val scene = this@GrandpaAppleTreeScene
            val velocity = scene.getMotion().getVelocity()
            val point = Point2D(0f)
            velocity.getValues()[0] = point.getCoords()[0]
            velocity.getValues()[2] = point.getCoords()[1]

            val animationName = scene.pickAnimationName(actionIndex)
            val options = PlayOptions(animationName, false, blend = 0.1f)
            val entry = scene.getSpineAnimator().play(0, options)
            // Only indices 0..3 get a sound listener: 0 kicks, 1 shakes, 2 and 3 use the second
            // shake sound. If play returns null, no listener is attached.
            when (actionIndex) {
                0 -> {
                    entry?.setListener { state, eventType, trackEntry, eventName -> playKickSound(scene, state, eventType, trackEntry, eventName) }
                }
                1 -> {
                    entry?.setListener { state, eventType, trackEntry, eventName -> playTreeShakeSound(scene, state, eventType, trackEntry, eventName) }
                }
                2, 3 -> {
                    entry?.setListener { state, eventType, trackEntry, eventName -> playTreeShakeSound2(scene, state, eventType, trackEntry, eventName) }
                }
            }

            // Tree animations are started here only for indices 0..2; index 3 is covered by
            // ShakeMega2Action.
            if (actionIndex < 3) {
                val trackAnim = scene.getIdleAnimationName(actionIndex)
                val track = scene.getTrack().playAnimation(0, trackAnim, false, false)
                track.setTimeScale(Platform.getTimeScale())
                track.setListener { state, eventType, trackEntry, eventName -> playKick2Sound(scene, state, eventType, trackEntry, eventName) }

                // When shown, the overlay takes the actor's scale.
                val overlaySkin = scene.getSkinNameForIndex(actionIndex)
                if (overlaySkin != null) {
                    scene.getOverlayTrack().setVisible(true)
                    scene.getOverlayTrack().setScale(getActor().getScale())
                    scene.getOverlayTrack().setAnimation(0, overlaySkin, false, false)
                }
            }
        }

        /**
         * Eases the actor toward location 8 with factor exp(-2dt): with dt=0.5 the factor is about
         * 0.37, so an actor at x=4 with target x=10 moves to about 7.8. The z target sits 1 below
         * the location's second coordinate.
         */
        override fun onUpdate(dt: Float) {
            val scene = this@GrandpaAppleTreeScene
            val point = scene.getLocations().getLocation(8).getPoint()
            val exp = Math.exp((-dt * 2f).toDouble()).toFloat()
            val actor = getActor()
            actor.setWorldX(point.getCoords()[0] + (actor.getWorldX() - point.getCoords()[0]) * exp)
            actor.setWorldZ(point.getCoords()[1] - 1f + (actor.getWorldZ() - (point.getCoords()[1] - 1f)) * exp)

            val motion = scene.getMotion()
            val velocity = motion.getVelocity()
            // Velocity is damped by 0.7 per update, whatever dt is.
            motion.setVelocity(Vector3(velocity.getValues()[0] * 0.7f, velocity.getValues()[1] * 0.7f, velocity.getValues()[2] * 0.7f))
            // The wait condition has a side effect: once it succeeds it also restarts the tree's
            // idle loop.
            waitFor(dt) { isIdleComplete(scene) }
            // The overlay follows the actor each update, offset 1 back on z.
            scene.getOverlayTrack().setWorldX(getActor().getWorldX())
            scene.getOverlayTrack().setWorldY(getActor().getWorldY())
            scene.getOverlayTrack().setWorldZ(getActor().getWorldZ() - 1f)
        }

        override fun getLabel(): String {
            return label
        }
    }

    /**
     * Follows the same flow as TreeAnimationAction with index 3, but always plays the tree's
     * shake_apple_tree_mega2 animation and, in autumn or winter, the mega2 or winter overlay.
     */
    inner class ShakeMega2Action : ActorState() {
        private val label = "shakeMega2"

        private fun playTreeShakeSound2(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("treeshake2.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        private fun playKick2Sound(scene: GrandpaAppleTreeScene, state: SpineAnimationState, eventType: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventType == 5 && eventName == "snd") {
                val sound = scene.getSoundManager().createSound("kick2.ogg")
                scene.getSoundManager().playSound(sound)
            }
        }

        /**
         * Uses the same completion rule as TreeAnimationAction.isIdleComplete, including the idle
         * restart.
         */
        private fun isIdleComplete(scene: GrandpaAppleTreeScene): Boolean {
            val entry = scene.getSpineTracks().getCurrentEntry(0)
            val current = scene.getTreeSpine().getState().getCurrent(0)
            if (entry != null && !entry.isComplete()) return false
            if (current != null && !current.isComplete()) return false
            scene.getTrack().playAnimation(0, "idle", true, false).setTimeScale(Platform.getTimeScale())
            return true
        }

        override fun onStart() {
            val scene = this@GrandpaAppleTreeScene
            val velocity = scene.getMotion().getVelocity()
            val point = Point2D(0f)
            velocity.getValues()[0] = point.getCoords()[0]
            velocity.getValues()[2] = point.getCoords()[1]

            val animationName = scene.pickAnimationName(3)
            val options = PlayOptions(animationName, false, blend = 0.1f)
            scene.getSpineAnimator().play(0, options)?.setListener { state, eventType, trackEntry, eventName -> playTreeShakeSound2(scene, state, eventType, trackEntry, eventName) }

            val trackAnim = scene.getIdleAnimationName(3)
            val track = scene.getTrack().playAnimation(0, trackAnim, false, false)
            track.setTimeScale(Platform.getTimeScale())
            track.setListener { state, eventType, trackEntry, eventName -> playKick2Sound(scene, state, eventType, trackEntry, eventName) }

            val overlaySkin = scene.getSkinNameForIndex(3)
            if (overlaySkin != null) {
                scene.getOverlayTrack().setVisible(true)
                scene.getOverlayTrack().setScale(getActor().getScale())
                scene.getOverlayTrack().setAnimation(0, overlaySkin, false, false)
            }
        }

        override fun onUpdate(dt: Float) {
            val scene = this@GrandpaAppleTreeScene
            val point = scene.getLocations().getLocation(8).getPoint()
            val exp = Math.exp((-dt * 2f).toDouble()).toFloat()
            val actor = getActor()
            actor.setWorldX(point.getCoords()[0] + (actor.getWorldX() - point.getCoords()[0]) * exp)
            actor.setWorldZ(point.getCoords()[1] - 1f + (actor.getWorldZ() - (point.getCoords()[1] - 1f)) * exp)

            val motion = scene.getMotion()
            val velocity = motion.getVelocity()
            motion.setVelocity(Vector3(velocity.getValues()[0] * 0.7f, velocity.getValues()[1] * 0.7f, velocity.getValues()[2] * 0.7f))
            waitFor(dt) { isIdleComplete(scene) }
            scene.getOverlayTrack().setWorldX(getActor().getWorldX())
            scene.getOverlayTrack().setWorldY(getActor().getWorldY())
            scene.getOverlayTrack().setWorldZ(getActor().getWorldZ() - 1f)
        }

        override fun getLabel(): String {
            return label
        }
    }

    /**
     * Offers this scene to the script system, tied to location 8, repeatable, with weight -1 and a
     * max count of 1.
     */
    private inner class TreeShakeTask : ScriptTask() {
        init {
            setLocationId(8)
            setRepeatable(true)
            setWeight(-1f)
            setMaxCount(1)
        }

        /**
         * Offered only while nobody owns the apple tree, the same condition doStart asserts.
         */
        protected override fun canStart(): Boolean {
            return getLandscape().getAppleTree().getOwner() == null
        }

        protected override fun getHost(): ActorHost {
            return this@GrandpaAppleTreeScene
        }
    }

    /**
     * For walk animations found in actorAnimations, a finishing turn uses "rotation/0" and an
     * unfinished one gets none. The seasonal variants from pickAnimationName are not in the array,
     * so they fall through to the default.
     */
    override fun getRotationAnimation(walkAnim: String, isFinish: Boolean): String? {
        return if (walkAnim in actorAnimations) {
            if (isFinish) "rotation/0" else null
        } else {
            super.getRotationAnimation(walkAnim, isFinish)
        }
    }
}
