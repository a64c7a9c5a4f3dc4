package yo.lib.mp.window

/**
 * The main window's ad banner and the controller of its container.
 */
class MainBannerController {
    var bannerController: BannerController? = null

    interface BannerController {
        val bannerContainerHeight: Int

        fun isVisible(): Boolean
    }
}
