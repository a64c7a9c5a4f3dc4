/*
 * Defines the cat creature on top of PoseActor. The init block sets its assets, layer, scale,
 * turning, a run gait and the run/walk gait transitions. doSkeletonLoaded applies the skin and
 * tunes the walk gait once the skeleton exists. getAnimationSpeed and getAnimationDistance give
 * per-animation speed curves and stop distances, and other names go to the superclass. startScript
 * runs a CatMainScript after loading, and doScriptFinish starts a new one whenever a script ends
 * while the actor is undisposed, enabled and has no other script.
 */
package village.cat

import app.arena.script.ActivityResult as RequestResult
import app.arena.script.ArenaScene as Arena
import app.arena.script.ScriptArenaActor
import creature.Pose
import character.PoseActor
import motion.Gait
import gait.GaitTransition
import rs.core.p
import rs.lib.mp.pixi.setName
import rs.lib.mp.gl.actor.ActorScript
import spine.ValueRange
import command.ActorState
import util.StringHash

class CatActor(arena: Arena) : PoseActor<Pose>(arena) {

    /**
     * Created together with the cat and disposed in doDispose.
     */
    val fish: FishActor = FishActor(arena)
    /**
     * Changed only through setEnabled; while false, doScriptFinish no longer starts a fresh main
     * script.
     */
    private var enabled: Boolean = true

    /**
     * These three values are only stored and returned through the accessors below; nothing in this
     * class reads them.
     */
    private var startMillis: Long = 0L
    private var targetMillis: Long = 0L
    private var pauseMillis: Long = 0L

    override fun doLoadSounds() {
        getArenaContext().soundBank.load("cat").preload()
    }

    override fun doSkeletonLoaded() {
        applySkin("orange")
        val state: Gait = walkGait
        state.setStrict(true)
        // Both ranges are multiplied by vectorScale, the same way the run gait is configured in
        // init.
        state.setStepRange(ValueRange(25.5f * vectorScale, 25.2f * vectorScale))
        state.setSpeedRange(ValueRange(37.4f * vectorScale))
    }

    override fun getAnimationSpeed(name: String, value: Float): Float {
        // Any track animation under walk/tracks gets speed 0 before the per-name cases are
        // checked.
        if (name.startsWith("walk/tracks")) {
            return 0.0f
        }
        // Reference speed for the walk-based curves; for example walkSpeed 100 and speedScale 1
        // give 100.
        val minBody = walkSpeed * speedScale
        return when (name) {
            "walk/stop" -> if (value < 0.75f) minBody else 0.0f
            "walk/start" -> 0.0f + (minBody - 0.0f) * Math.pow(value.toDouble(), 0.5).toFloat()
            "run/to_walk" -> {
                val maxLean = runSpeed
                // Smoothstep of progress; for example value 0.25 gives 0.0625 * 2.5 = 0.15625, and
                // its cube root is then used as the blend factor.
                val smooth = value * value * (3f - 2f * value)
                maxLean + (minBody - maxLean) * Math.pow(smooth.toDouble(), 0.33333334f.toDouble()).toFloat()
            }
            "run/stop" -> if (value < 0.3f) runSpeed else 0.0f
            "idle/turn_back_and_back" -> if (value > 0.8f) minBody else 0.0f
            "idle/shakes_off" -> if (value > 0.75f) minBody else 0.0f
            else -> super.getAnimationSpeed(name, value)
        }
    }

    /**
     * For the stop animations, the missing-name fallback tries end_left and then end_right. The
     * second check runs on the already replaced name, so end_right is used only if end_left is
     * missing as well. The speeds and cutoffs 0.75 and 0.3 match what getAnimationSpeed returns
     * for walk/stop and run/stop.
     */
    override fun getAnimationDistance(animName: String): Float {
        var name = animName
        if (name == "walk/stop") {
            if (!spineObject.state.hasAnimation(name)) {
                name = "walk/end_left"
            }
            if (!spineObject.state.hasAnimation(name)) {
                name = "walk/end_right"
            }
            return this.computeDistance(name, walkSpeed * speedScale, 0.75f)
        }
        if (name == "run/stop") {
            if (!spineObject.state.hasAnimation(name)) {
                name = "run/end_left"
            }
            if (!spineObject.state.hasAnimation(name)) {
                name = "run/end_right"
            }
            return this.computeDistance(name, runSpeed, 0.3f)
        }
        return super.getAnimationDistance(name)
    }

    override fun acceptsRequest(request: String): Boolean {
        // Copying the property into a local allows the smart cast. A null script or one of another
        // type gives false.
        val script = script
        return script is ScriptArenaActor && script.findActivity(request) == RequestResult.ACCEPT
    }

    override fun createPoseController(pose: Pose): ActorState {
        return ChangePoseTask(pose)
    }

    override fun doDispose() {
        fish.dispose()
        p("Cat.doDispose(), isDisposed=" + this.isDisposed + ", script=" + this.script)
    }

    /**
     * onLoad defers the start until the cat is loaded. prepareStart is called only for this first
     * main script, not for the ones doScriptFinish starts.
     */
    fun startScript() {
        onLoad {
            val mainScript = CatMainScript()
            mainScript.prepareStart()
            runScript(mainScript)
        }
    }

    override fun doScriptFinish(script: ActorScript) {
        // The restart check is posted to threadController instead of running inside the finish
        // callback.
        threadController.post {
            // Fall back to the main script once the finished one leaves the cat idle
            if (!isDisposed && enabled) {
                if (this.script == null) {
                    runScript(CatMainScript())
                }
            }
        }
    }

    fun getStartMillis(): Long {
        return this.startMillis
    }

    fun setStartMillis(value: Long) {
        this.startMillis = value
    }

    fun getTargetMillis(): Long {
        return this.targetMillis
    }

    fun setTargetMillis(value: Long) {
        this.targetMillis = value
    }

    fun getPauseMillis(): Long {
        return this.pauseMillis
    }

    fun setPauseMillis(value: Long) {
        this.pauseMillis = value
    }

    /**
     * Exposed to Java callers under the name setCatEnabled.
     */
    @JvmName("setCatEnabled")
    fun setEnabled(value: Boolean) {
        this.enabled = value
    }

    init {
        setName("cat")
        setFolder("cat")
        setAtlas("cat")
        setSkeletons(arrayOf("cat.skel"))
        setDefaultAnimation("walk/default")
        setSkin("orange")
        setLayer(2)
        // FishActor uses the same scale value.
        scale = 0.32812497f
        setShadow(true)
        setTurnRadius(40f)
        val runGait = Gait("run")
        runGait.setTimeScale(6.7f)
        runGait.setStepRange(ValueRange(19.26f * vectorScale))
        runGait.setSpeedRange(ValueRange(vectorScale * 203.7f))
        runGait.setStrict(false)
        addGait(runGait)
        // Transitions are keyed by a (from, to) pair of gait names; each pairs a number scaled by
        // vectorScale with the animation played for the change.
        val transition1 = Pair("run", "walk") to GaitTransition(388.07f * vectorScale, "run/to_walk")
        val transition2 = Pair("walk", "run") to GaitTransition(106.3f * vectorScale, "run/from_walk")
        val transitions = mapOf(transition1, transition2)
        setGaitTransitions(transitions)
        setMaxDistance(400f)
        setPosesEnabled(true)
    }

    companion object {
        val restIdleNames: Array<String> = StringHash.numbered("lie/rest/idle_", 4, 1)
        val sitIdleNames: Array<String> = StringHash.numbered("sit/idle_", 5, 1)
        private const val TRACKS_DIR = "sit/tracks"
        private const val TRACKS_HEAD = "sit/tracks/head"
        private const val TRACKS_TAIL = "sit/tracks/tail"
    }
}
