package app.scenario

import command.ActorCommand
import host.LandscapeHost
import host.StickHost
import host.SugarHost
import pose.PoseType
import app.village.dog.Script

class ScenarioScene {
    /**
     * A failed step check throws IllegalStateException, which stops the script instead of letting
     * it carry on.
     */
    class SausageCheckTask(private val stepId: String) : Script() {
        override fun build() {
            addCallback {
                if (!arena().checkStep(stepId)) {
                    throw IllegalStateException("Check failed.")
                }
            }
            startActions()
        }
    }

    class Stick2CheckTask(private val stepId: String) : Script("stick2") {
        override fun build() {
            // The actor sits before the step is checked.
            playPose(PoseType.SIT)
            addCallback {
                if (!arena().checkStep(stepId)) {
                    throw IllegalStateException("Check failed.")
                }
            }
            startActions()
        }
    }

    class Sugar2CheckTask(private val stepId: String) : Script("sugar2") {
        override fun build() {
            addCallback {
                if (!arena().checkStep(stepId)) {
                    throw IllegalStateException("Check failed.")
                }
            }
            startActions()
        }
    }

    /**
     * Sends the actor to the host's target, then runs the wait script. arena().finishStep() runs
     * when that wait script ends.
     */
    class SausageTask(private val host: LandscapeHost, private val directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script("sausage") {
        override fun build() {
            addCommand(ActorCommand(host.Target()))
            addScript(SausageWaitTask(directionMask, scene, stepId)) { arena().finishStep() }
            startActions()
        }

        // Waits until the step is done, then finishes
        class SausageWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            override fun onThink() {
                if (!scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                // Build only calls arena().completeWait(). When the script ends is left to
                // onThink.
                arena().completeWait()
            }
        }
    }

    class StickTask(private val directionMask: Int, private val host: StickHost, private val scene: ScenarioScene, private val stepId: String) : Script("stick") {
        init {
            // Unlike SausageTask and SugarTask, this task also applies the direction mask to
            // itself, not only to its wait script.
            setDirectionMask(directionMask)
        }

        override fun build() {
            addCommand(ActorCommand(host.Target()))
            addScript(StickWaitTask(directionMask, scene, stepId)) { arena().finishStep() }
            startActions()
        }

        class StickWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            override fun onThink() {
                if (!scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                arena().completeWait()
            }
        }
    }

    class SugarTask(private val host: SugarHost, private val directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script("sugar") {
        override fun build() {
            addCommand(ActorCommand(host.Target()))
            addScript(SugarWaitTask(directionMask, scene, stepId)) { arena().finishStep() }
            startActions()
        }

        class SugarWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            override fun onThink() {
                if (!scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                arena().completeWait()
            }
        }
    }
}
