/*
 * An event telling listeners that a task started or finished.
 */
package rs.core.task

import rs.core.event.Event

class TaskEvent(type: String, val task: Task) : Event(type) {
    companion object {
        const val START = "start"
        const val FINISH = "finish"
    }
}
