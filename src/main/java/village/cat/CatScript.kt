package village.cat

import app.arena.script.ActivityResult
import app.arena.script.ArenaActor
import app.arena.script.FinishState
import app.arena.script.ScriptArenaActor
import app.scenario.VillageArena
import command.ActorState
import command.PlayCommand
import creature.Pose
import rs.lib.mp.gl.actor.ActorScript

/**
 * A cat scene: clips, actions and pose changes queued on the cat.
 */
abstract class CatScript(id: String) : ScriptArenaActor(id) {
    private var blocking = false

    val cat: CatActor
        get() = getArenaActor() as CatActor

    val villageArena: VillageArena
        get() = cat.arenaScene as VillageArena

    /**
     * A blocking scene refuses every request while it runs; otherwise it leaves the answer to the
     * script that started it.
     */
    fun setBlocking(value: Boolean) {
        blocking = value
    }

    override fun resolveActivity(activityId: String): ActivityResult {
        return if (blocking) ActivityResult.REJECT else ActivityResult.PASS
    }

    fun hasOption(flag: Int): Boolean = hasDirectionFlag(flag)

    fun requirePose(pose: Pose) {
        add(cat.createPoseController(pose))
    }

    fun addAnimation(name: String) {
        addPlay(name)
    }

    fun addAction(action: (ActorScript) -> Unit) {
        addCallback { action(this) }
    }

    fun addTask(task: ActorState) {
        add(task)
    }

    fun addFinish() {
        add(FinishState())
    }

    open fun createAnimationTask(name: String, removeTracks: Boolean, addToQueue: Boolean): PlayCommand {
        return super.createPlayCommand(name, removeTracks, addToQueue)
    }

    override fun createPlayCommand(name: String, mustBeFirst: Boolean, mustBeLast: Boolean): PlayCommand {
        return createAnimationTask(name, mustBeFirst, mustBeLast)
    }

    open fun onQueueEmpty() {
    }

    override fun onThink() {
        onQueueEmpty()
    }
}

/*
 * The cat scenes reset their actor's clips by this name.
 */
fun ArenaActor.resetAnimation() {
    reset()
}
