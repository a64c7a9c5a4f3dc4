/*
 * Drives the main screen's overflow popup. open refreshes OverflowViewModel from the window's
 * current state, then inflates the menu layout with three header buttons and a list as wide as its
 * widest item. It shows the popup at the top corner that the gravity argument picks. List clicks
 * are routed by item id to the fragment, the window's controllers, analytics and billing, and most
 * of them close the popup afterwards. The stored popupWindow is the shared state: it is set only
 * after a successful show and cleared by dismissPopup. dismissPopup is reached from orientation
 * changes, the popup's dismiss listener and handled clicks.
 */
package app.main

import log.Log
import analytics.Analytics as Statistics
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import base.Angles
import platform.ThreadAssert
import i18n.I18n as Localization
import menu.OverflowViewModel
import popup.PopupStyler
import region.RegionCodes
import rs.core.event.EventListener
import rs.core.p
import rs.core.severe
import rs.core.thread.ThreadController
import sale.SaleDialog
import distribution.ServerHost
import platform.Platform
import time.TimeUtils
import yo.activity.MainActivity
import yo.app.R
import yo.core.options.GeneralOptions as AppOptions
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel

class OverflowMenuController(val fragment: MainFragment) : View.OnClickListener {
    private var popupWindow: PopupWindow? = null
    /**
     * Scoped to the fragment through ViewModelProviders, so the item list read by the adapter and
     * by onItemClicked comes from the same view model.
     */
    val viewModel = ViewModelProviders.of(this.fragment).get(OverflowViewModel::class.java)
    private val itemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id -> onItemClicked(adapterView, view, position, id) }
    /**
     * Video capture starts are submitted to this controller; detach sets it to null, so a later
     * video capture click does nothing.
     */
    private var videoCaptureThread: ThreadController? = ThreadAssert.mainThread()
    /**
     * Starts at 0, so the first event with any other orientation value counts as a change.
     */
    private var orientation = 0
    private val debugHelper = DebugHelper(this)
    private val surpriseController = SurpriseController(this)

    /**
     * Only a real change of orientation value dismisses an open popup; repeated events with the
     * same value are ignored.
     */
    private val orientationListener = object : EventListener<OrientationEvent> {
        override fun onEvent(value: OrientationEvent) {
            val orientation = value.data.orientation
            if (this@OverflowMenuController.orientation != orientation) {
                this@OverflowMenuController.orientation = orientation
                if (popupWindow != null) {
                    dismissPopup()
                }
            }
        }
    }

    /**
     * The listener is registered only when the host activity is a MainActivity; detach removes it
     * under the same check.
     */
    init {
        val act = this.fragment.requireActivity()
        if (act is MainActivity) {
            act.onOrientationChange.add(orientationListener)
        }
    }

    /**
     * The window reference is cleared and the system UI refreshed even when no popup was showing,
     * so calling this twice does no harm.
     */
    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
        fragment.updateSystemUi()
    }

    private fun onItemClicked(view: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        // The position indexes the view model's current items, which open passed to the adapter;
        // the two lists must stay in the same order.
        val item = viewModel.getItems()[position]
        // Items of type 1 are inert: the click returns before the dismissPopup call at the end, so
        // the popup stays open.
        if (item.type == 1) return

        val menuId = item.id
        val win = fragment.win

        // The ids are independent if checks rather than a when, but they are distinct strings, so
        // at most one branch runs before control reaches dismissPopup.
        if (menuId == "radar") {
            Statistics.logEvent("radar_menu_action", null)
            win.radarController().open()
        }

        if (menuId == "store_shots") {
            win.storeShotsController().open()
        }
        if (menuId == "video_capture") {
            videoCaptureThread?.submit { win.videoCaptureController().start() }
        }
        if (menuId == "chat") {
            openChat()
        }
        if (menuId == "location_search") {
            fragment.openLocationSearchDefault()
        }
        if (menuId == "weather") {
            fragment.openWeatherSettings()
        }
        if (menuId == "landscape") {
            val map = HashMap<String, Any?>()
            map["name"] = "menu_open_landscape"
            Statistics.logEvent("action", map)

            Statistics.logEvent("landscape_menu_action", null)
            win.openLandscapes()
        }
        if (menuId == "report_weather") {
            fragment.openReportWeatherDialog()
        }
        if (menuId == "settings") {
            fragment.openSettings()
        }
        if (menuId == "help") {
            fragment.openHelp()
        }
        if (menuId == "rate") {
            val map = HashMap<String, Any?>()
            map["name"] = "menu_rate"
            Statistics.logEvent("action", map)

            AppOptions.setRateTime(TimeUtils.now())
            // A true remote config flag shows the in-app five star dialog and then closes the
            // menu. A false flag starts the store review flow instead.
            if (YoModel.remoteConfig.getBoolean("five_star_trick")) {
                fragment.fiveStarDialogController.show()
            } else {
                // The popup stays open while the review flow starts
                fragment.requestAppReview()
                return
            }
        }
        if (menuId == "update_weather") {
            updateWeather()
        }
        if (menuId == "share") {
            shareApp()
        }
        if (menuId == "wallpaper") {
            val map = HashMap<String, Any?>()
            map["name"] = "menu_open_wallpaper"
            Statistics.logEvent("action", map)

            fragment.openWallpaperSettings()
        }
        if (menuId ==  "buy_unlimited") {
            // Priority order: a RuStore SDK upgrade offer wins, then sale mode shows the sale
            // dialog, and only otherwise is the click logged and the upgrade dialog shown. A null
            // subscriptionController makes the first branch do nothing.
            val ruSdkUpgradeInfo = yo.lib.mp.model.YoModel.billingModel.findRuStoreSdkUpgradeInfo()
            if (ruSdkUpgradeInfo != null) {
                fragment.subscriptionController?.startUpgrade(ruSdkUpgradeInfo)

            } else if (yo.lib.mp.model.YoModel.licenseManager.isSaleMode()) {
                SaleDialog.showSale(fragment.requireActivity(), false)
            } else {
                val map = HashMap<String, Any?>()
                map["label"] = item.label() ?: ""
                Statistics.logEvent("menu_buy_unlimited_click", map)

                SaleDialog.showUpgrade(fragment.requireActivity(), 0, 23)
            }
        }
        if (menuId == "notification") {
            val url = YoModel.remoteConfig.getString("overflow_notification_url")
            // With no URL configured nothing opens, but the popup is still dismissed. A device
            // with no app for the URL shows a translated error toast instead of crashing.
            if (url != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try {
                    hostActivity.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(hostActivity, Localization.translate("Error"), Toast.LENGTH_SHORT).show()
                }
            }
        }
        if (menuId == "test") {
            fragment.testController.start()
        }
        if (menuId == "debug") {
            debugHelper.showMenu()
        }

        // Reached by every handled item except the type 1 return and the review path above.
        dismissPopup()
    }

    private fun updateWeather() {
        p("OverflowMenuController.onUpdateWeather()")

        val map = HashMap<String, Any?>()
        map["name"] = "menu_update_weather"
        Statistics.logEvent("action", map)

        fragment.win.stageController().updateWeather()
    }

    private fun shareApp() {
        val map = HashMap<String, Any?>()
        map["name"] = "menu_share"
        Statistics.logEvent("action", map)
        fragment.showShareDialog()
    }

    private fun openChat() {
        val chatUrl = this.chatUrl
        if (chatUrl == null) {
            Log.logError(IllegalStateException("chat url is null"))
            return
        }
        Platform.openUrl(chatUrl)
    }

    /**
     * Pushes the window's current state into the view model before items are read. The landscape
     * counts as editable only when its info exists and its manifest type is not "picture". Screen
     * orientation is read from the activity's resource configuration.
     */
    private fun syncMenuState() {
        val win = this.fragment.win
        val landscapeInfo = win.stageController().model().scene().landscape.info()
        this.viewModel.setLandscapeEditable(landscapeInfo != null && landscapeInfo.manifest.type != "picture")
        this.viewModel.setUpdateController(win.getUpdateController())
        this.viewModel.setRadarEnabled(win.radarController().isEnabled())
        this.viewModel.setLocation(this.fragment.currentLocation)
        this.viewModel.setOrientation(this.fragment.requireActivity().getResources().getConfiguration().orientation)
        this.viewModel.update()
    }

    /**
     * Normalizes the current location's resolved region code and maps it to a chat link. Only
     * three codes have a link; any other code, or a code that normalizes to null, gives null,
     * which openChat logs as an error.
     */
    private val chatUrl: String?
        get() {
            val regionId = fragment.win.locationController().current().locationId()
            val locationModel = YoModel.locationManager
            val rrGeoId = RegionCodes.normalize(locationModel.resolveId(regionId))
            var str: String? = null
            if (rrGeoId == null) {
                return null
            }
            when (rrGeoId) {
                "498817" -> str = "https://t.me/joinchat/INVITE_CODE_1"
                "524901" -> str = "https://t.me/joinchat/INVITE_CODE_2"
                "703448" -> str = "https://t.me/joinchat/INVITE_CODE_3"
            }
            return str
        }

    val hostActivity: Activity
        /**
         * @return activity of the hosting fragment
         */
        get() = fragment.requireActivity()

    /**
     * Must be called before the fragment loses its activity, since requireActivity throws
     * otherwise. An open popup is not dismissed here.
     */
    fun detach() {
        val act = this.fragment.requireActivity()
        if (act is MainActivity) {
            act.onOrientationChange.remove(orientationListener)
        }
        this.videoCaptureThread = null
    }

    fun openAlarmSettings() {
        p("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.open(hostActivity)
    }

    /**
     * Each header button closes the popup before acting; views with any other id are ignored.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.refresh) {
            dismissPopup()
            updateWeather()
        } else if (view.id == R.id.alarm) {
            dismissPopup()
            openAlarmSettings()
        } else if (view.id == R.id.surprise) {
            dismissPopup()
            surpriseController.start()
        }
    }

    fun open(menuGravity: Int) {
        p("OverflowMenuController.open()")
        // The view model is synced even when the popup is already open and this call is refused.
        syncMenuState()
        if (popupWindow != null) {
            Log.logError(IllegalStateException("Popup menu is already open"))
            return
        }
        // Asserted only after the early return, so a refused open skips the thread check.
        ThreadAssert.mainThread().assertThread()
        val layoutInflater = this.fragment.layoutInflater
        val menuView = layoutInflater.inflate(R.layout.overflow_menu_layout, null)
        menuView.findViewById<View>(R.id.refresh).setOnClickListener(this)
        val alarmIcon = menuView.findViewById<View>(R.id.alarm)
        alarmIcon.visibility = if (ServerHost.isAlarmSupported()) View.VISIBLE else View.GONE
        alarmIcon.setOnClickListener(this)
        menuView.findViewById<View>(R.id.surprise).setOnClickListener(this)
        val listView = menuView.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter = OverflowAdapter(hostActivity, viewModel.getItems())
        listView.adapter = adapter
        listView.onItemClickListener = this.itemClickListener
        val maxWidth = measureMaxWidth(this.fragment.requireActivity(), adapter)
        // Adds 5% to the widest item, for example 200 px becomes 210 px, so the list is not
        // narrower than its content.
        listView.layoutParams.width = (maxWidth.toFloat() * 1.05f).toInt()
        val popupWindow = PopupWindow(this.fragment.activity)
        popupWindow.contentView = menuView
        // The WRAP_CONTENT layout mode set below makes the window manager size the popup to its
        // content rather than to these fixed values.
        popupWindow.width = 500
        popupWindow.height = 500
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(this.fragment.requireActivity().getResources().getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true
        PopupStyler.setElevation(popupWindow, 8f)
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Outside touches dismiss the window on their own; this listener then clears the stored
        // reference so a later open is not refused.
        popupWindow.setOnDismissListener { this.dismissPopup() }
        val main = this.fragment.requireActivity().findViewById<View>(R.id.main_content)
        // A base offset of 4 scaled by the stage UI scale; a scale of 2.5 gives 10 px from both
        // the top and the chosen side.
        val offset = (4 * this.fragment.win.renderer().stage().uiManager().scale()).toInt()
        try {
            // Mirror the requested side for right-to-left layouts
            val side = if (Localization.isRtl) Angles.mirror(menuGravity) else menuGravity
            // A side value of 1 anchors the popup on the left; every other value anchors it on the
            // right, and the slide animation matches that edge.
            val gravity = if (side == 1) Gravity.LEFT else Gravity.RIGHT
            popupWindow.animationStyle =
                if (gravity == Gravity.RIGHT) R.style.RightPopupAnimation
                else R.style.LeftPopupAnimation
            popupWindow.showAtLocation(main, Gravity.TOP or gravity, offset, offset)
        } catch (t: Exception) {
            // A popup that failed to show is not kept, so the next open tries again.
            severe(t)
            return
        }
        this.popupWindow = popupWindow

        // Runs only after a successful show, asking ad owners to load while the menu is open.
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
    }

    companion object {
        /**
         * One row view is reused as the convert view for every position, and measure(0, 0) passes
         * UNSPECIFIED specs so each row reports its natural width. An empty adapter returns 0.
         */
        fun measureMaxWidth(context: Context, adapter: Adapter): Int {
            var view: View? = null
            val parent = FrameLayout(context)
            var maxWidth = 0
            for (i in 0 until adapter.count) {
                view = adapter.getView(i, view, parent)
                view.measure(0, 0)
                val w = view.measuredWidth
                if (w > maxWidth) {
                    maxWidth = w
                }
            }
            return maxWidth
        }
    }
}
