package rs.core.file

import rs.core.task.TaskGroup

object FilePurgeManager {
    /**
     * The file tasks running now, as one group whose signals tell when they start and finish.
     */
    val runningFileTasks = TaskGroup()
}
