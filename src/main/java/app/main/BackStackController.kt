package app.main

import rs.core.event.DataEvent

/**
 * Keeps the locations the user left, so the back key returns to them before leaving the app.
 */
class BackStackController(private val win: MainWindow) {
    private val history = ArrayList<String>()
    private var currentId: String? = win.model.location.id
    private var previousId: String? = null

    private val locationListener: (DataEvent) -> Unit = {
        val id = win.model.location.id
        if (id != currentId) {
            previousId = currentId
            currentId = id
        }
    }

    init {
        win.model.location.onChange.add(locationListener)
    }

    /**
     * Called before [locationId] becomes current.
     */
    fun selectLocation(locationId: String) {
        push(win.model.location.id, locationId)
    }

    /**
     * The search has selected [locationId] already, so the location left is the one seen before
     * it. Choosing the home location starts the history over.
     */
    fun onLocationSelected(locationId: String, isHome: Boolean) {
        if (isHome) {
            history.clear()
            return
        }
        push(if (currentId == locationId) previousId else currentId, locationId)
    }

    /**
     * Returns false when there is no location to go back to.
     */
    fun handleBack(): Boolean {
        val locationId = history.removeLastOrNull() ?: return false
        win.threadController.post { win.selectLocation(locationId, true) }
        return true
    }

    fun dispose() {
        win.model.location.onChange.remove(locationListener)
        history.clear()
    }

    private fun push(leftId: String?, locationId: String) {
        if (leftId != null && leftId != locationId && history.lastOrNull() != leftId) {
            history.add(leftId)
        }
    }
}
