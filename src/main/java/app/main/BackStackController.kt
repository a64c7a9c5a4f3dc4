package app.main

/**
 * Keeps the locations the user left, so the back key returns to them before leaving the app.
 */
class BackStackController(private val win: MainWindow) {
    private val history = ArrayList<String>()

    /**
     * Called before [locationId] becomes current: the current location goes on the stack.
     */
    fun selectLocation(locationId: String) {
        val currentId = win.model.location.id
        if (currentId != null && currentId != locationId && history.lastOrNull() != currentId) {
            history.add(currentId)
        }
    }

    /**
     * Choosing the home location starts the history over.
     */
    fun onLocationSelected(locationId: String, isHome: Boolean) {
        if (isHome) {
            history.clear()
            return
        }
        selectLocation(locationId)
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
        history.clear()
    }
}
