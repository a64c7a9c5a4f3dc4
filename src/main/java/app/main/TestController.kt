package app.main

import host.YoHost
import yo.app.R
import yo.core.location.LocationUtil

/**
 * Developer tests: the test panel (space key) and scripted checks of the landscape card and
 * organizer. The panel needs the app ready, so toggling waits for [start].
 */
class TestController(private val fragment: MainFragment) {
    private var started = false

    fun start() {
        started = true
    }

    fun toggle() {
        if (!started) {
            return
        }
        val manager = fragment.childFragmentManager
        val panel = manager.findFragmentById(R.id.test_fragment_container)
        if (panel != null) {
            manager.beginTransaction().remove(panel).commit()
            return
        }
        manager.beginTransaction().add(R.id.test_fragment_container, TestFragment()).commit()
    }

    fun testLandscapeCard() {
        fragment.landscapeCardController.open(currentLandscapeId())
    }

    fun testOpenComment() {
        fragment.landscapeCardController.openComments(currentLandscapeId())
    }

    fun testOrganizerScroll() {
        fragment.win.openLandscapeOrganizer()
    }

    private fun currentLandscapeId(): String {
        val resolvedId = checkNotNull(fragment.win.model.location.resolvedId)
        return LocationUtil.selectedLandscape(YoHost.locationModel.manager.resolveInfo(resolvedId)).landscapeId
    }
}
