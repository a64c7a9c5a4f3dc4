package app.main

import organizer.OrganizerFragment
import yo.app.R

class LandscapeOrganizerController(val fragment: MainFragment) {
    private var restored = false
    private var started = false

    /**
     * A restored organizer may show landscapes that changed while the app was away; it is
     * refreshed once the app is ready.
     */
    fun onRestore() {
        restored = true
    }

    fun start() {
        started = true
        if (restored) {
            restored = false
            refresh()
        }
    }

    /**
     * Landscapes can be added or edited in other apps while the window is stopped.
     */
    fun onStart() {
        if (started) {
            refresh()
        }
    }

    fun refresh() {
        findOrganizer()?.refresh()
    }

    /**
     * Closes any other screen shown in the organizer container; false when it is empty.
     */
    fun onBackPressed(): Boolean {
        val manager = fragment.childFragmentManager
        val screen = manager.findFragmentById(R.id.landscape_organizer_container) ?: return false
        manager.beginTransaction().remove(screen).commit()
        return true
    }

    fun dispose() {
        started = false
    }

    private fun findOrganizer(): OrganizerFragment? {
        return fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as? OrganizerFragment
    }
}
