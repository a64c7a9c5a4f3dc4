/*
 * Turns a pose request into the chain of transition animations the pig must play between poses. It
 * walks through STAND, VERTICAL and VERTICAL_FRONT one step at a time, up or down. It then queues
 * a final setPose and hands the whole chain to the command processor.
 */
package pig

import character.PigPose
import command.ActorState
import command.CallbackCommand
import command.PlayCommand

class PigChangePose(
    private val targetPose: PigPose,
) : ActorState() {
    val pig: PigActor
        get() = this.host.arenaActor as PigActor

    override fun enqueuePoseChanges() {
        val from = this.pig.currentPose()
        val to = this.targetPose
        // When the pig is already in the target pose, nothing is queued, not even setPose.
        if (from == to) {
            finish()
            return
        }
        val commands = ArrayList<ActorState>()

        var current = from
        if (current < to) {
            // Going from STAND to VERTICAL_FRONT queues stand_to_biped and then
            // biped_profile_to_front, since current is moved to VERTICAL between the two checks.
            if (current == PigPose.STAND && to >= PigPose.VERTICAL) {
                commands += PlayCommand("pose_change/stand_to_biped")
                current = PigPose.VERTICAL
            }
            if (current == PigPose.VERTICAL && to == PigPose.VERTICAL_FRONT) {
                commands += PlayCommand("pose_change/biped_profile_to_front")
            }
        } else if (current > to) {
            if (current == PigPose.VERTICAL_FRONT) {
                commands += PlayCommand("pose_change/biped_front_to_profile")
                current = PigPose.VERTICAL
            }
            if (current == PigPose.VERTICAL && to == PigPose.STAND) {
                commands += PlayCommand("pose_change/biped_to_stand")
            }
        }

        commands += CallbackCommand { this.pig.setPose(to) }

        // Inserting at index 0 makes the transitions run before any command already queued; this
        // state then finishes at once because the queued commands do the work.
        this.host.commandProcessor.addAll(0, commands)
        finish()
    }

    override fun getName(): String {
        return "PigChangePose"
    }
}
