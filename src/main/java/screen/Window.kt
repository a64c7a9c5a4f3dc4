package screen

import rs.core.thread.ThreadController

/**
 * A window with a rendered stage.
 */
interface Window {
    fun renderThread(): ThreadController

    fun stageController(): StageController
}
