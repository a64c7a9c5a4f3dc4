/*
 * Opens the landscape card through whichever organizer controller is attached, passing a bundle
 * with a landscape id or comment link and whether the comments open.
 */
package app.main

import databundle.DataBundle

class LandscapeCardController(private var organizerController: LandscapeOrganizerController) {
    fun attach(controller: LandscapeOrganizerController) {
        organizerController = controller
    }

    fun open(landscapeId: String) {
        openCard(landscapeId, false)
    }

    /**
     * [url] is a comment link; the card finds its landscape from it.
     */
    fun openComments(url: String) {
        openCard(url, true)
    }

    private fun openCard(landscapeId: String, showComments: Boolean) {
        // Both keys go into every bundle. open sends false for comments, while openComments sends
        // true with the link under the id key.
        val bundle = DataBundle(mapOf(EXTRA_LANDSCAPE_ID to landscapeId, EXTRA_OPEN_COMMENTS to showComments))
        organizerController.fragment.openLandscapeCard(bundle)
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        const val EXTRA_OPEN_COMMENTS = "openComments"
    }
}
