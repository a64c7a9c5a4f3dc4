package screen

import rs.core.task.AsyncTask

/**
 * A task whose result may be a URL, made only when asked for.
 */
open class BaseTask : AsyncTask() {
    private var urlNeeded = false

    var url: String? = null
        private set

    fun needsUrl(): Boolean = urlNeeded

    fun setUrlNeeded(value: Boolean) {
        urlNeeded = value
    }

    fun setUrl(value: String) {
        url = value
    }
}
