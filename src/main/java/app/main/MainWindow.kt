package app.main

import ads.AdShowCallback
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.os.bundleOf
import distribution.ServerHost
import graphics.BitmapCapture
import host.YoHost
import model.MomentModel
import platform.Platform
import rs.core.RsError
import rs.core.event.EventDispatcher
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.thread.ThreadController
import screen.Screen
import screen.StageController
import screen.Window
import ui.LandscapeEditFragment
import ui.StorageAccessReason
import ui.StorageAccessRequest
import weather.WeatherLoadTask
import window.Wizard
import yo.app.R
import yo.activity.guide.AndroidGuideController
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.core.location.LocationUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AppOpenAdLoadTask
import yo.lib.mp.model.ad.AppOpenAdOwner
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.window.MainBannerController
import yo.lib.mp.window.ScreenshotExporter

/**
 * The main window: the landscape stage drawn on the GL view inside the fragment's content layout,
 * and the window's model and controllers. Everything runs on the main looper.
 */
class MainWindow(val fragment: MainFragment, view: View) : Window {
    val activity = fragment.requireActivity()
    val threadController = ThreadController(Looper.getMainLooper())
    val thread: ThreadController
        get() = threadController
    val onGlReady = EventDispatcher()
    val onAppReady = EventDispatcher()
    var input: MainActivityInput? = null
    var initTask: Task? = null
        private set
    val screen = Screen(activity)
    val windowView: Screen
        get() = screen
    val renderer = screen.renderer
    val model = Model(MomentModel())
    val screenshotExporter = ScreenshotExporter(this)
    val guideController = AndroidGuideController(screen.stage)
    val momentController = MomentController()
    val editLandscapeController = EditLandscapeController()
    val debugController = DebugController()
    val introController = IntroController()
    val kioskController = KioskController()
    val tvController = TvController()

    /**
     * This build shows no banner ad in the main window.
     */
    val mainBannerController: MainBannerController? = null
    private val stageController = StageController(screen.stage) { updateWeather() }
    private val radarController = RadarController()
    private val storeShotsController = StoreShotsController()
    private val videoCaptureController = VideoCaptureController()
    private val locationController = LocationController()
    private var appOpenAdLoadTask: AppOpenAdLoadTask? = null
    private var weatherLoadTask: WeatherLoadTask? = null
    var nativeSplashAdOwner: NativeSplashAdOwner? = null
        private set
    private var contentLayout: RelativeLayout? = null
    var fragmentHost: MainFragmentHost? = null
        private set
    private var glReady = false
    private var childWindowCount = 0
    private var paused = true
    var insetTop = 0
        private set

    fun renderer() = renderer

    override fun renderThread(): ThreadController = threadController

    override fun stageController(): StageController = stageController

    fun radarController() = radarController

    fun storeShotsController() = storeShotsController

    fun videoCaptureController() = videoCaptureController

    fun locationController() = locationController

    fun getUpdateController(): UpdateController? = fragment.updateController

    fun setContentLayout(layout: RelativeLayout) {
        contentLayout = layout
    }

    /**
     * Puts the GL view into the content layout, with the host through which the UI drawn on it
     * reaches the fragment. initTask then waits for its surface (onGlReady) and for the host's
     * model (onAppReady).
     */
    fun create() {
        val layout = checkNotNull(contentLayout)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(screen.glView, 0, params)
        // The menu button sits at the top right, so the menu opens on side 2 (right).
        layout.findViewById<View>(R.id.menu_button).setOnClickListener { fragment.overflowMenuController.open(2) }
        BitmapCapture.surface = screen.glView
        fragmentHost = MainFragmentHost(fragment, screen.glView)
        val task = CompositeTask()
        task.add(SurfaceTask())
        task.add(AppLoadTask())
        task.onFinishSignal.once { afterInit(it.task) }
        initTask = task
    }

    private fun afterInit(task: Task) {
        if (!task.isSuccess || threadController.isDisposing) return
        log("MainWindow", "app ready")
        onAppReady.dispatch()
    }

    fun isGlReady(): Boolean = glReady

    /**
     * The launch's ads, for a free user where ads may be requested: the app-open ad is awaited for
     * at most APP_OPEN_AD_TIMEOUT_MS, and the splash's native ad loads.
     */
    private fun loadSplashAds() {
        val ad = YoModel.ad
        if (!YoModel.licenseManager.isFree() || !ServerHost.isAdSupported() || !ad.canRequestAds || DebugOptions.isSplashAdsDisabled) {
            return
        }
        val task = AppOpenAdLoadTask(ad.appOpenAdOwner)
        task.timeoutMs = APP_OPEN_AD_TIMEOUT_MS
        task.onFinishSignal.once {
            log("MainWindow", "app-open ad: " + (task.error?.id ?: "loaded"))
            if (task.isSuccess && ad.appOpenAdOwner.isLoadedUnexpired) showAppOpenAd(ad.appOpenAdOwner)
        }
        appOpenAdLoadTask = task
        task.start()
        val owner = NativeSplashAdOwner(activity, ad.nativeSplashAdUnitId)
        nativeSplashAdOwner = owner
        owner.onLoadFinish.add { showSplashAd(owner) }
        owner.load()
    }

    /**
     * An app-open ad is shown once, over the app.
     */
    private fun showAppOpenAd(owner: AppOpenAdOwner) {
        owner.ad!!.show(object : AdShowCallback {
            override fun onAdDismissed() {
                owner.ad = null
                owner.onAdClosed.dispatch()
            }
        })
    }

    /**
     * The native ad takes its place in the splash only while the splash is up.
     */
    private fun showSplashAd(owner: NativeSplashAdOwner) {
        val splash = fragment.view?.findViewById<View>(R.id.splash_view) ?: return
        if (!owner.isLoaded || owner.wasShown || splash.visibility != View.VISIBLE) return
        owner.wasShown = true
        val adView = splash.findViewById<View>(R.id.splash_ad)
        adView.setOnClickListener {
            log("MainWindow", "splash ad clicked")
            owner.onAdClicked()
        }
        splash.findViewById<View>(R.id.splash_ad_close).setOnClickListener { closeSplashAd() }
        adView.visibility = View.VISIBLE
    }

    /**
     * Closes the splash's native ad, by its close button or as the splash goes.
     */
    fun closeSplashAd() {
        val adView = fragment.view?.findViewById<View>(R.id.splash_ad) ?: return
        if (adView.visibility != View.VISIBLE) return
        adView.visibility = View.GONE
        nativeSplashAdOwner?.onAdClosed()
    }

    fun handleIntent(intent: Intent) {
        log("MainWindow", "handleIntent: $intent")
    }

    fun handleActivityEvent() {
        updateAfterSettings()
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onResume() {
        paused = false
        updateRenderLoop()
    }

    fun onPause() {
        paused = true
        updateRenderLoop()
    }

    fun onApplicationPause() {
        log("MainWindow", "application paused")
    }

    fun onApplicationResume() {
        log("MainWindow", "application resumed")
    }

    fun onNativeWindowOpen() {
        setChildWindowCount(childWindowCount + 1)
    }

    fun onNativeWindowClosed() {
        setChildWindowCount(childWindowCount - 1)
    }

    /**
     * Frames are not drawn while a native window covers the GL view.
     */
    fun setChildWindowCount(count: Int) {
        childWindowCount = maxOf(0, count)
        updateRenderLoop()
    }

    private fun updateRenderLoop() {
        if (glReady && !paused && childWindowCount == 0) {
            renderer.renderLoop.start()
        } else {
            renderer.renderLoop.stop()
        }
    }

    /**
     * The placeholder stage lays nothing out against the bottom inset or a banner.
     */
    fun setInsets(top: Int, bottom: Int) {
        insetTop = top
    }

    fun setBannerHeight(height: Int) {
    }

    fun updateAfterSettings() {
        renderer.root.validate()
    }

    /**
     * With [withLandscape] the location's own landscape is shown too.
     */
    fun selectLocation(locationId: String, withLandscape: Boolean) {
        model.location.select(locationId)
        if (withLandscape) {
            showLocationLandscape()
        }
    }

    private fun showLocationLandscape() {
        selectLandscape(LocationUtil.selectedLandscape(model.location.info).landscapeId, "location")
    }

    /**
     * Times of 0 are not given: a GMT time wins over a local time, which wins over live.
     */
    private fun applyInput(input: MainActivityInput) {
        val moment = model.momentModel.moment
        if (input.gmt != 0L) {
            moment.setGmt(input.gmt)
        } else if (input.localTime != 0L) {
            moment.setLocalTime(input.localTime)
        } else if (input.live) {
            moment.setLive()
        }
        moment.apply()
        input.locationId?.let { model.location.select(it) }
    }

    fun selectLandscape(landscapeId: String, reason: String) {
        log("MainWindow", "selectLandscape $landscapeId, reason=$reason")
        screen.stage.scene.landscape.landscapeId = landscapeId
        screen.stage.scene.landscape.run { info()?.let { view?.arena?.landscapeInfoChanged(LandscapeInfoDelta(it)) } }
        renderer.root.validate()
    }

    fun openLandscapeOrganizer() {
        val landscapeId = screen.stage.scene.landscape.landscapeId ?: ""
        LandscapeOrganizerFragment.open(fragment, Uri.parse(landscapeId), 22, Bundle.EMPTY)
    }

    fun openLandscapes() {
        openLandscapeOrganizer()
    }

    fun openStorageSetup() {
        StorageAccessRequest(fragment, fragment.activityResultController).start(StorageAccessReason.SAVE_LANDSCAPE)
    }

    /**
     * Loads the selected location's weather again; the landscape shows it once it is in.
     */
    private fun updateWeather() {
        weatherLoadTask?.cancel()
        val task = WeatherLoadTask(model.location, model.momentModel.weather)
        task.onFinishSignal.once {
            if (task.isSuccess) screen.stage.scene.landscape.view?.getWeather()?.update(model.momentModel.weather)
        }
        weatherLoadTask = task
        task.start()
    }

    /**
     * A running guide takes the exit request first.
     */
    fun requestExit(callback: (Boolean) -> Unit) {
        val guide = guideController.currentGuide
        if (guide != null) {
            guide.finish()
            callback(true)
            return
        }
        callback(false)
    }

    fun dispose() {
        threadController.setDisposing(true)
        renderer.renderLoop.stop()
        initTask?.cancel()
        appOpenAdLoadTask?.cancel()
        weatherLoadTask?.cancel()
        nativeSplashAdOwner?.dispose()
        fragmentHost?.onDetach()
        fragmentHost = null
        model.location.dispose()
        screen.stage.scene.landscape.view?.dispose()
        if (BitmapCapture.surface === screen.glView) {
            BitmapCapture.surface = null
        }
        contentLayout?.removeView(screen.glView)
    }

    /**
     * Waits for the GL view's surface, then sizes the stage and reports onGlReady.
     */
    private inner class SurfaceTask : Task() {
        override fun doStart() {
            screen.glView.onSurfaceReady = { width, height ->
                screen.stage.setSize(width, height)
                if (!glReady) {
                    glReady = true
                    updateRenderLoop()
                    log("MainWindow", "gl ready")
                    onGlReady.dispatch()
                    done()
                }
            }
        }
    }

    /**
     * Waits for the host's model, then applies the launch input and shows the selected location's
     * landscape.
     */
    private inner class AppLoadTask : Task() {
        override fun doStart() {
            YoHost.whenReady {
                threadController.post {
                    input?.let { applyInput(it) }
                    screen.stage.scene.landscape.view?.getWeather()?.update(model.momentModel.weather)
                    screen.stage.scene.landscape.view?.context?.setMoment(model.momentModel.moment)
                    updateWeather()
                    model.location.onChange.add { updateWeather() }
                    showLocationLandscape()
                    loadSplashAds()
                    done()
                }
            }
        }
    }

    class Model(val momentModel: MomentModel) {
        val location
            get() = momentModel.location
    }

    inner class MomentController {
        fun goLive() {
            val moment = model.momentModel.moment
            moment.setLive()
            moment.apply()
        }
    }

    /**
     * Starts the new-landscape wizard with a photo in the edit panel; the callback gets whether the
     * photo was accepted, or the error.
     */
    inner class EditLandscapeController {
        fun startWizard(source: Wizard.Source, callback: ((Boolean, RsError?) -> Unit)? = null) {
            val photo = source as Wizard.Source.Photo
            log("MainWindow", "startWizard " + photo.url)
            val readable = try {
                activity.contentResolver.openInputStream(Uri.parse(photo.url))?.close() != null
            } catch (e: Exception) {
                false
            }
            if (!readable) {
                callback?.invoke(false, RsError("wizard", "Photo not readable"))
                return
            }
            val panel = LandscapeEditFragment()
            panel.arguments = bundleOf(LandscapeEditFragment.ARG_PHOTO_URL to photo.url)
            fragment.childFragmentManager.beginTransaction().replace(R.id.landscape_edit_fragment, panel).commit()
            callback?.invoke(true, null)
        }
    }

    /**
     * The debug window: the window's state, and the switches that the village listens to.
     */
    inner class DebugController {
        fun show() {
            val text = TextView(activity)
            text.text = "gl=" + glReady + ", app=" + fragment.isAppReady + ", windows=" + childWindowCount +
                "\nlandscape=" + screen.stage.scene.landscape.landscapeId
            val layout = LinearLayout(activity)
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(text)
            for ((label, signal) in listOf("Coordinates tooltip" to Platform.showCoordinatesTooltip, "Ignore actors" to Platform.ignoreActors)) {
                val view = Switch(activity)
                view.text = label
                view.isChecked = signal.value == true
                view.setOnCheckedChangeListener { _, isChecked -> signal.set(isChecked) }
                layout.addView(view)
            }
            AlertDialog.Builder(activity).setTitle("Debug").setView(layout).show()
        }
    }

    /**
     * This build has no intro screens.
     */
    class IntroController {
        fun isShown(): Boolean = false
    }

    /**
     * Kiosk mode shows the landscape without the HUD.
     */
    class KioskController {
        fun toggle() {
            UiOptions.hud.isVisible = !UiOptions.hud.isVisible
        }
    }

    inner class TvController {
        var isPlaying = false
            private set

        fun togglePlay() {
            isPlaying = !isPlaying
            log("MainWindow", "tv play=$isPlaying")
        }
    }

    inner class RadarController {
        /**
         * The radar needs a location to centre on.
         */
        fun isEnabled(): Boolean = model.location.info != null

        fun open() {
            fragment.openRadarActivity()
        }
    }

    /**
     * Saves a store screenshot of the window into the app's cache.
     */
    inner class StoreShotsController {
        fun open() {
            ScreenshotSaveTask(this@MainWindow, "cache://store_shot.jpg", 1, null).start()
        }
    }

    /**
     * Video capture is not part of this build.
     */
    class VideoCaptureController {
        fun start() {
            log("MainWindow", "video capture is not available")
        }
    }

    inner class LocationController {
        fun current() = CurrentLocation()

        inner class CurrentLocation {
            fun locationId(): String? = model.location.id
        }
    }

    companion object {
        private const val APP_OPEN_AD_TIMEOUT_MS = 5000L
    }
}
