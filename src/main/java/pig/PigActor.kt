/*
 * Defines the pig character: its identity, scale, lighting and the gaits it walks and runs with.
 * It keeps an idle PigScript running by restarting one whenever a script finishes and nothing else
 * has taken its place. Pose changes go through PigChangePose, and scenes that set glowing add
 * extra light slots to its glow pass.
 */
package pig

import app.arena.script.ArenaScene as ScriptArena
import character.PigPose
import character.PoseActor
import command.ActorState
import motion.Gait
import rs.lib.mp.pixi.setScale
import rs.lib.mp.spine.SpineTrackEntry
import rs.lib.mp.gl.actor.ActorScript
import spine.ValueRange as SpeedValue
import spine.actor.TrackData
import util.StringHash as NameSequence

class PigActor : PoseActor<PigPose> {
    var glowing = false
    var startTime: Long = 0

    constructor(arena: ScriptArena) : super(arena) {
        this.name = "pig"
        this.prefix = "pig"
        this.suffix = "pig"
        this.slotNames = arrayOf("pig.skel")
        this.staticAnimation = "walk_1"
        this.setFlipState(2)
        setScale(0.78124994f)
        this.lightEnabled = true
        this.defaultSpeedOffset = 60f
        this.walkBaseSpeed = 0f
        this.runBaseSpeed = 0f

        var gait = Gait("run")
        gait.setBlendTime(8f)
        // The run speed range scales with scaleFactor; at a factor of 1 it spans 190 to 274.5.
        gait.setMinSpeed(SpeedValue(190f * scaleFactor))
        gait.setMaxSpeed(SpeedValue(274.5f * scaleFactor))
        this.setRunGait(gait)

        // Each walk gait below loads its animations from "walk/" plus its own name, so "biped"
        // reads from "walk/biped".
        gait = Gait("biped")
        gait.setPath("walk/" + gait.name)
        this.registerGait(gait)

        gait = Gait("slow")
        gait.setPath("walk/" + gait.name)
        this.registerGait(gait)

        gait = Gait("fun")
        gait.setPath("walk/" + gait.name)
        gait.setWeight(100f)
        this.registerGait(gait)
    }

    override fun resetSpineState() {
        // Clearing the tracks and emptying them with a zero mix time comes before the setup pose,
        // so no earlier animation is still blended in once the pose is reset.
        spine.isPlaying = true
        spine.state.clearTracks()
        spine.state.setEmptyAnimations(0f)
        spine.skeleton.setToSetupPose()
    }

    override fun createPoseController(pose: PigPose): ActorState {
        return PigChangePose(pose)
    }

    override fun onSpineEvent(trackIndex: Int, eventData: TrackData, event: SpineTrackEntry?) {
    }

    fun runScriptOnLoad() {
        onLoad { this.startScript() }
    }

    private fun startScript() {
        this.runScript(PigScript())
    }

    override fun doScriptFinish(script: ActorScript) {
        // Posting defers the restart to a later turn of the thread controller instead of running
        // it inside the finish callback.
        this.threadController.post { this.startScriptIfIdle(this) }
    }

    private fun startScriptIfIdle(actor: PigActor) {
        // The pig may be disposed, or another script may have been assigned, before the posted
        // check runs; PigScript is started again only when the pig is alive and has no script.
        if (actor.isDisposed) return
        val script = actor.script
        if (script == null) {
            actor.runScript(PigScript())
        }
    }

    override fun updateGlowAttachments() {
        super.updateGlowAttachments()
        // The extra light slots are applied only while a scene such as the rocket launch has set
        // glowing.
        if (this.glowing) {
            this.applyLightSlots(glowSlotNames)
        }
    }

    companion object {
        private val coffeeTrackNames = NameSequence.generate("walk/biped/coffee_track_", 3, 1)
        private val glowSlotNames = arrayOf("fire2", "fire3", "fire4", "fire5", "glow", "light_k3", "light_k4")
    }
}
