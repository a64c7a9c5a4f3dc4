package yo.lib.mp.window

/**
 * The main window's ad banner; the ad side attaches [bannerController] when a banner can show.
 */
class MainBannerController {
    var bannerController: BannerController? = null

    interface BannerController {
        val bannerContainerHeight: Int

        fun isVisible(): Boolean
    }
}
