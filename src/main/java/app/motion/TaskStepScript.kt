package app.motion

import app.arena.script.ScriptArenaActor
import command.ActorState

/**
 * Runs one actor's [Step] of a joint scene: marks the activity, optionally waits for the partner,
 * then plays what the step queues.
 */
open class TaskStepScript(private val step: Step) : ScriptArenaActor("task_step") {
    private var activityName: String? = null
    private var waitForPartner = false

    fun setActivityName(name: String) {
        activityName = name
    }

    fun setWaitForPartner(value: Boolean) {
        waitForPartner = value
    }

    fun isWaitingForPartner(): Boolean = waitForPartner

    override fun onInit() {
        activityName?.let { getArenaActor().setActivity(it) }
        step.build(this)
        startActions()
    }

    abstract class Step {
        abstract fun build(script: TaskStepScript)
    }

    /**
     * Finishes once [condition] holds.
     */
    class WaitUntil(private val condition: () -> Boolean) : ActorState() {
        override fun onUpdate(dt: Float) {
            if (condition()) {
                finish()
            }
        }
    }
}
