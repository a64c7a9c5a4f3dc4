package village.cat

import creature.Pose
import command.ActorState
import command.CallbackCommand as ActionTask
import command.PlayCommand as AnimationTask

/**
 * Expands a pose change into transition clips run ahead of the queue. The comparisons rely on Pose
 * ordering STAND < SIT < LIE < LIE_BACK.
 */
class ChangePoseTask(private val targetPose: Pose) : ActorState() {

    val cat: CatActor
        get() = host.getArenaActor() as CatActor

    override fun onStart() {
        var b = cat.pose
        if (b == targetPose) {
            finish()
            return
        }
        val tasks = ArrayList<ActorState>()

        if (b < targetPose) {
            if (b == Pose.STAND) {
                val bed = AnimationTask("pose_change/stand_to_sit")
                tasks.add(bed)
            }
            // This also matches after stand_to_sit, because b is still STAND here.
            if (b <= Pose.SIT && targetPose >= Pose.LIE) {
                val bed2 = AnimationTask("pose_change/sit_to_rest")
                tasks.add(bed2)
                // Setting b to LIE lets the next check chain rest_to_back onto the same change.
                b = Pose.LIE
            }
            if (b == Pose.LIE && targetPose == Pose.LIE_BACK) {
                val bed3 = AnimationTask("pose_change/rest_to_back")
                tasks.add(bed3)
            }
        } else if (b > targetPose) {
            if (b == Pose.LIE_BACK && targetPose <= Pose.LIE) {
                val bed4 = AnimationTask("pose_change/back_to_rest")
                tasks.add(bed4)
                b = Pose.LIE
            }
            if (b == Pose.LIE && targetPose <= Pose.SIT) {
                val bed5 = AnimationTask("pose_change/rest_to_sit")
                tasks.add(bed5)
            }
            if (b >= Pose.SIT && targetPose == Pose.STAND) {
                val bed6 = AnimationTask("pose_change/sit_to_stand")
                tasks.add(bed6)
            }
        }
        // The pose is set only after every clip has played.
        val act = ActionTask { applyPose(this, it) }
        tasks.add(act)
        // Inserted at index 0 so the transitions run before anything already queued.
        host.commandProcessor.addAll(0, tasks)
        finish()
    }

    private fun applyPose(task: ChangePoseTask, it: Any?) {
        task.cat.pose = task.targetPose
    }

    override fun getName(): String {
        return "CatChangePose"
    }
}
