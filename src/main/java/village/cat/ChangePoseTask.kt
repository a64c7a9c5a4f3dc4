/*
 * Changes the cat's pose by queuing transition animations. onStart walks from the current pose
 * toward the target one step at a time and builds a list of animation tasks. A callback at the end
 * of the list stores the target pose on the cat. The list is inserted at the front of the host's
 * command queue, and the task then finishes at once.
 */
package village.cat

import creature.Pose
import command.ActorState
import command.CallbackCommand as ActionTask
import command.PlayCommand as AnimationTask

class ChangePoseTask(private val targetPose: Pose) : ActorState() {

    val cat: CatActor
        get() = host.getArenaActor() as CatActor

    override fun onStart() {
        var pose = cat.pose
        // When the cat is already in the target pose, nothing is queued and the pose is not
        // written again.
        if (pose == targetPose) {
            finish()
            return
        }
        val tasks = ArrayList<ActorState>()

        // Tracing STAND to LIE_BACK: stand_to_sit is added, then sit_to_rest with pose set to LIE,
        // then rest_to_back.
        if (pose < targetPose) {
            if (pose == Pose.STAND) {
                tasks.add(AnimationTask("pose_change/stand_to_sit"))
            }
            // This also matches after stand_to_sit, because pose is still STAND here.
            if (pose <= Pose.SIT && targetPose >= Pose.LIE) {
                tasks.add(AnimationTask("pose_change/sit_to_rest"))
                // Setting pose to LIE lets the next check chain rest_to_back onto the same change.
                pose = Pose.LIE
            }
            if (pose == Pose.LIE && targetPose == Pose.LIE_BACK) {
                tasks.add(AnimationTask("pose_change/rest_to_back"))
            }
        } else if (pose > targetPose) {
            // Tracing LIE_BACK to STAND: back_to_rest with pose set to LIE, then rest_to_sit, then
            // sit_to_stand, because LIE still satisfies pose >= SIT.
            if (pose == Pose.LIE_BACK && targetPose <= Pose.LIE) {
                tasks.add(AnimationTask("pose_change/back_to_rest"))
                pose = Pose.LIE
            }
            if (pose == Pose.LIE && targetPose <= Pose.SIT) {
                tasks.add(AnimationTask("pose_change/rest_to_sit"))
            }
            if (pose >= Pose.SIT && targetPose == Pose.STAND) {
                tasks.add(AnimationTask("pose_change/sit_to_stand"))
            }
        }
        // The pose changes only when this callback runs, after the animations queued ahead of it.
        tasks.add(ActionTask { applyPose(this, it) })
        // Index 0 places these tasks ahead of everything already queued, keeping their list order.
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
