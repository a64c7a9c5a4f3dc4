/*
 * Runs the app's main screen as a fragment. onCreateView builds a MainWindow and a set of
 * controllers, then starts the window's init task. Intents, alarms, activity results and settings
 * actions that arrive before the window signals app-ready are held back and replayed in
 * afterAppReady. Native activities are launched through ActivityResultController under numeric
 * request codes. Each launch is bracketed by onBeforeNativeWindowOpen and
 * onAfterNativeActivityClosed or onAfterNativePopupClosed, which keep childWindowCount in step
 * with the window. Scene work is posted through win.threadController, while location state,
 * fragments and system UI are handled on the main thread.
 */
package app.main

import alarm.Alarm
import analytics.Analytics
import log.Log
import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.Toast
import androidutil.BundleUtil
import androidutil.SpeechRecognition
import androidutil.ToastUtil
import androidutil.WindowUtil
import androidwindow.WindowRegistry
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import anim.Anim
import camera.CameraIntents
import camera.PhotoUris
import com.android.deskclock.YoAlarmInitReceiver
import common.Environment
import common.RsRunnable
import platform.ThreadAssert
import content.ContentInfo
import content.ContentInfos
import databundle.DataBundle
import dialog.AppConflictDialog
import dialog.FiveStarDialogController
import dialog.ResourceErrorDialog
import distribution.Edition
import distribution.ServerHost
import distribution.Store
import editor.EditorScreen
import editorlaunch.LandscapeEditorIntents
import help.HelpController
import host.PermissionDialog
import host.YoHost
import i18n.I18n as Translator
import input.AndroidKeyEvent
import landscapeload.LandscapeLoadTask
import locationsearch.LocationSearchResult
import migration.StorageMigrationTask
import ongoing.OngoingNotificationState
import ongoingoptions.OngoingNotificationOptions
import organizer.OrganizerFragment
import permission.PermissionCallback
import permission.SafPolicy
import permissionui.PermissionUiController
import photo.PhotoPicker
import platform.FilePermissions
import platform.Platform
import popup.PopupController
import radar.RadarFragment
import report.ReportWeatherDialog
import rs.core.MpLogger
import rs.core.RsError
import rs.core.event.DataEvent
import rs.core.event.Event
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.core.file.FilePurgeManager
import rs.core.file.FileTypes
import rs.core.log
import rs.core.severe
import rs.core.task.DelayTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.task.ThreadTask
import rs.core.thread.Threads
import rs.lib.android.billing.IAndroidBillingService
import rs.lib.mp.pixi.PointerEvent
import rsandroid.LocationPermissions
import rsandroid.RsAndroidUtil
import rslib.DeviceProfile
import rslib.Logger
import rslib.ReviewManager
import rslib.RsSystemContext
import sale.SaleDialog
import screen.FpsViewController
import searchui.OpenActivityRequest
import searchui.PermissionRequest
import searchui.ToastRequest
import splash.SplashFadeAnimation
import time.TimeUtils
import time.Timer
import ui.ActivityResultController
import ui.LandscapeEditFragment
import ui.StorageAccessReason
import ui.StorageAccessRequest
import url.AppUrls
import weather.ReportedWeather
import weather.WeatherConditions
import window.Wizard
import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.activity.guide.AndroidGuideController
import yo.activity.guide.NewLandscapesGuide
import yo.app.R
import yo.app.view.ads.ExitAdController
import yo.core.location.LocationDelta
import yo.core.location.LocationInfo
import yo.core.location.LocationUtil
import yo.core.options.GeneralOptions
import yo.core.options.LaunchStats
import yo.host.service.OngoingNotificationService
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.card.LandscapeCardDialogActivity
import yo.host.ui.options.SettingsActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.storage.YoStorage
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.radar.RadarActivity
import yo.ui.settings.WeatherSettingsActivity
import yo.ui.view.ProgressView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import yo.weather.ui.mp.WeatherAlertActivity
import yo.weather.ui.mp.WeatherAlertListActivity
import kotlin.random.Random

class MainFragment : BaseMainFragment() {
    /**
     * Activity result that arrived before the app was ready. afterAppReady replays it through
     * handleActivityResult with isAfterNativeWindow false. Only the most recent one is kept.
     */
    private var appReadyResult: AppReadyResult? = null
    /**
     * Intent received while the app was not ready. afterAppReady runs it through
     * afterAppReadyHandleIntent and then clears it. alarmListener also reads it, so an alarm
     * carried by this intent is not handled a second time.
     */
    private var pendingIntent: Intent? = null
    /**
     * Set by onAfterNativeActivityClosed. The next onResume clears it and decrements
     * childWindowCount, so the count only drops once the fragment is resumed again.
     */
    private var isChildWindowClosing = false
    /**
     * Number of native windows currently open over the scene. onBeforeNativeWindowOpen increments
     * it even before the app is ready, and afterAppReady then passes the accumulated value to win.
     * While it is nonzero, onPause and onResume skip application-level pause and resume.
     */
    private var childWindowCount = 0
    /**
     * Counts onCreateView passes that get past the launch and resource error checks. A value above
     * 1 is only logged as an error.
     */
    private var createCount = 0
    /**
     * Last orientation seen. onConfigurationChanged compares the new value against it so that
     * unrelated configuration changes are ignored.
     */
    private var orientation = 0
    /**
     * Wall-clock time of the last pointer event on the GL view, written by touchListener whether
     * or not the app is ready.
     */
    var lastTouchTime: Long = 0
        private set
    private var shareRefreshPending = false
    /**
     * Set in onCreate when a recreated fragment finds a saved location search fragment and hides
     * it. onStartAfterAppReady reattaches the search listeners, shows the fragment and clears the
     * flag.
     */
    private var searchRestorePending = false
    /**
     * Created in onCreateView and started in afterAppReady. Each tick reapplies system UI, and
     * touches reset it once the app is ready.
     */
    private lateinit var hideSystemUiTimer: Timer
    /**
     * Most recent LandscapeLoadTask built by createLandscapeLoadTask. onDestroyView cancels it if
     * it is still running.
     */
    private var loadTask: LandscapeLoadTask? = null
    /**
     * Main-thread copy of the window's location info. It is written only through
     * updateCurrentLocation and read through requireCurrentLocation, both of which assert the main
     * thread.
     */
    private var currentLocation: LocationInfo? = null
    /**
     * Stops openReportWeatherDialog from opening a second dialog. Cleared on dismiss unless the
     * fragment is disposed.
     */
    private var reportDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * Alarm that started before the app was ready. afterAppReady forwards it to alarmController,
     * and onStop drops it.
     */
    private var pendingAlarm: Alarm? = null
    /**
     * Location permission dialog currently shown. A new request disposes the old dialog, and the
     * dialog's close callback clears this field.
     */
    private var locationPermissionDialog: PermissionDialog? = null
    private var reviewManager: ReviewManager? = null
    /**
     * Set by openSkyEditor and invoked by onSkyEditorResult when request code 25 falls through
     * ActivityResultController to handleActivityResult.
     */
    private lateinit var editLandscapeSkyCallback: () -> Unit
    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    private var widgetController: WidgetController? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    private lateinit var fpsViewController: FpsViewController
    private var googleServicesController: GoogleServicesController? = null
    private var alarmController: AlarmController? = null
    private lateinit var statisticsController: StatisticsController
    private lateinit var helpController: HelpController
    /**
     * Output URI of the pending camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate so a recreated fragment can still finish the capture. takePhotoResultListener
     * consumes it.
     */
    private var lastTakePictureUri: String? = null
    private var popupController: PopupController? = null
    /**
     * Pending ongoing-notification check. It is non-null only while its delay runs, which keeps
     * startValidateOngoingNotificationTask from scheduling a duplicate.
     */
    private var validateTask: Task? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    var subscriptionController: SubscriptionController? = null
        private set
    lateinit var win: MainWindow
    var updateController: UpdateController? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    lateinit var testController: TestController
        private set
    private var testingWidgets = false
    private var testingSubscriptions = false
    private lateinit var mainContentLayout: RelativeLayout
    private var testingSale = false
    /**
     * Input parsed in onNewIntent. onResumeAfterAppReady applies it once the app is ready and the
     * fragment resumes.
     */
    private var pendingInput: MainActivityInput? = null
    private var testLandscapeCard = false
    private var testingWeatherSettings = false
    private var testingWithTestController = false
    /**
     * Main-looper handler used when a search restart is requested, so that the new search opens
     * after the removal transaction has been queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var testingOpenComment = false
    private var savedState: Bundle? = null
    private var testingAlarm = false
    /**
     * True when onCreate received no saved state. The initial intent is passed to handleIntent
     * only then, so a recreated fragment does not handle it again.
     */
    private var firstCreate = false
    private var testingRadar = false
    /**
     * True between onStart and onStop. afterAppReady uses it to run start work the fragment missed
     * while the app was not ready.
     */
    private var started = false
    private var testingLocationSearch = false
    private var hasWindowFocus = false
    private var testingLandscapeOrganizer = false
    var isAppReady = false
        private set
    private var testingLandscapeOrganizerScroll = false
    /**
     * Becomes true once attachListeners has run on the window thread. onDestroyView removes the
     * location and tap listeners only in that case.
     */
    private var listenersAttached = false
    private var testingEditLandscape = false
    /**
     * True between onPostResume and onPause. Settings actions that arrive outside that window are
     * deferred through pendingSettingsAction.
     */
    private var resumed = false
    /**
     * Latest insets from the edge-to-edge listener in onCreateView. applyWindowInsets does nothing
     * while this is null.
     */
    private var windowInsets: WindowInsetsCompat? = null
    /**
     * Fires after an orientation change, once a global layout pass reports a different view width.
     */
    val onOrientationChange = EventDispatcher()

    // Settings action that arrived before onPostResume(), -1 when none
    private var pendingSettingsAction = -1

    /**
     * Registered in onStart only when alarms are enabled. It always brings a MainActivity over the
     * lock screen first. Before the app is ready, an alarm is dropped if the pending intent is the
     * alarm-triggered action, because alarmController.handleIntent will receive that intent later.
     * Otherwise the alarm is kept as pendingAlarm.
     */
    private val alarmListener = object : EventListener<Alarm> {
        override fun onEvent(value: Alarm) {
            log("MainFragment", "onAlarmStarted id=" + value.id + ", appReady=" + isAppReady)
            val activity = requireActivity()
            if (activity is MainActivity) {
                if (!activity.isShowingOnLockScreen()) {
                    activity.showOnLockScreen()
                }
            }
            if (!isAppReady) {
                if (pendingIntent != null) {
                    val intent = pendingIntent
                    if (intent?.action == "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED") {
                        return
                    }
                }
                log("MainFragment", "onAlarmStarted: setting as pending")
                pendingAlarm = value
                return
            }
            alarmController?.onAlarmStarted(value)
        }
    }

    /**
     * Window callback removed in onDestroyView. It installs key handling and fades out the splash.
     */
    private val onWinGlReady: () -> Unit = {
        afterGlReady()
    }

    /**
     * attachListeners is posted to the window thread after afterAppReady, and is skipped if the
     * fragment was disposed before the post runs.
     */
    private val onWinAppReady: () -> Unit = {
        afterAppReady()
        win.threadController.post {
            if (!isDisposed()) {
                attachListeners()
            }
        }
    }

    /**
     * With the debug camera enabled, a tap while the camera is off its default position resets the
     * camera and consumes the tap. In every other case the tap passes on untouched.
     */
    private val cameraTapListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val camera = win.screen.stage.camera
            if (Environment.isDebugCamera && !camera.isDefaultPosition()) {
                camera.resetPosition()
                value.consumed = true
            }
        }
    }

    /**
     * Request code 22. args[0] is the isAfterNativeWindow flag from handleActivityResult: true for
     * a real onActivityResult, false for a result replayed after app-ready. Only a true value runs
     * the closing bookkeeping.
     */
    private val skyEraserResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            val isAfterNativeWindow = value.args[0] as Boolean
            log("onSkyEraserResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            onSkyEraserResult(value.resultCode, value.data)
        }
    }

    /**
     * Request code 23, which doSubscriptionActivity opens through the subscription controller.
     * Closing bookkeeping always runs, whatever the result code.
     */
    private val subscriptionResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            onAfterNativeActivityClosed()
        }
    }

    private val closeResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            onAfterNativeActivityClosed()
        }
    }

    /**
     * Forwards every activity event to the window. Registered in onCreateView and removed in
     * onDestroyView, and only when the host is a MainActivity.
     */
    private val activityEventListener = object : EventListener<ActivityEvent> {
        override fun onEvent(value: ActivityEvent) {
            win.handleActivityEvent()
        }
    }

    /**
     * Resetting the timer on each touch pushes the next system UI refresh back by a full timer
     * period.
     */
    private val touchListener = object : EventListener<PointerEvent> {
        override fun onEvent(value: PointerEvent) {
            if (isAppReady) {
                hideSystemUiTimer.reset()
            }
            lastTouchTime = System.currentTimeMillis()
        }
    }

    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    /**
     * Registered on the shared options only after app-ready, and removed in onDestroyView under
     * the same condition.
     */
    private val optionsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onOptionsChange()
        }
    }

    /**
     * Request code 19 from openOptionsActivity. The settings activity's result code is treated as
     * a settings action number. It runs before the closing bookkeeping and may be deferred until
     * onPostResume.
     */
    private val settingsResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            val isAfterNativeWindow = value.args[0] as Boolean
            runSettingsAction(value.resultCode)
            log("onSettingsActivityResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
    }

    private val hideSystemUiTimerListener = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            updateSystemUi()
        }
    }

    /**
     * Request code 20. It is registered in attachSearchListeners for the location settings screen
     * opened by openActivity action 12, and it asks a still-present search fragment to refresh.
     */
    private val searchActivityResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            if (value.args[0] as Boolean) {
                onAfterNativeActivityClosed()
            }
            findLocationSearchFragment()?.viewModel?.refresh()
        }
    }

    /**
     * Request code 21 from openActivity action 9. Only a result carrying extras invalidates and
     * reapplies all locations, then passes the parsed result to the search fragment, and only
     * while that fragment is visible.
     */
    private val locationPropertiesResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            val isAfterNativeWindow = value.args[0] as Boolean
            log("onLocationPropertiesResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            val data = value.data
            val extras: Bundle? = data?.extras
            if (data != null && extras != null) {
                val manager = YoHost.locationModel.manager
                manager.invalidateAll()
                manager.apply()
                val fragment = findLocationSearchFragment()
                if (fragment != null && fragment.isVisible) {
                    fragment.viewModel.onLocationPropertiesResult(LocationSearchFragment.parseResult(extras))
                }
            }
        }
    }

    private val permissionDialogCloseCallback: () -> Unit = {
        locationPermissionDialog = null
    }

    private val fileTasksStartCallback: (TaskEvent) -> Unit = {
        log("FilePurgeManager.runningFileTasks.start")
    }

    private val fileTasksFinishListener = object : EventListener<TaskEvent> {
        override fun onEvent(value: TaskEvent) {
            log("FilePurgeManager.runningFileTasks.finish")
        }
    }

    /**
     * Reacts only to deltas that touch all location data or the info part. The update is posted to
     * the main thread because updateCurrentLocation asserts it, and it is skipped once the
     * fragment is disposed.
     */
    private val locationChangeListener = object : EventListener<DataEvent> {
        override fun onEvent(value: DataEvent) {
            val delta = value.data as LocationDelta
            if (!delta.all && !delta.info) {
                return
            }
            ThreadAssert.main.post {
                if (!isDisposed()) {
                    updateCurrentLocation(checkNotNull(win.model.location.info))
                }
            }
        }
    }

    /**
     * Runs once when the delay task finishes. It clears validateTask first, so a later
     * startValidateOngoingNotificationTask can schedule again. The notification checks run only
     * when options are ready, and the result is only logged under the service's debug flag.
     */
    private val validateOngoingNotificationCallback: (Event) -> Unit = {
        val task = validateTask
        if (task != null) {
            validateTask = null
            task.cancel()
            if (YoModel.options.isReady()) {
                val isChannelEnabled = RsAndroidUtil.isNotificationChannelEnabled(requireContext(), "prima")
                val areNotificationsEnabled = RsAndroidUtil.areNotificationsEnabled(requireContext())
                if (OngoingNotificationService.debug) {
                    log(
                        "MainFragment.onValidateOngoingNotification(): enabled=" + OngoingNotificationOptions.isEnabled() +
                            ", shown=" + OngoingNotificationState.isShown +
                            ", channel=" + isChannelEnabled + ", notif=" + areNotificationsEnabled
                    )
                }
            }
        }
    }

    /**
     * Request code 26. A cancelled capture returns the user to the landscape organizer. When the
     * wizard reports an error, the error dialog is shown. When the user rejects the photo, the
     * camera opens again. A missing saved URI ends the handler silently.
     */
    private val takePhotoResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            if (!value.isOk) {
                win.openLandscapeOrganizer()
                return
            }
            val uri = lastTakePictureUri ?: return
            log("AuthorLandscape.Wizard", "picked photo $uri")
            lastTakePictureUri = null
            val controller = win.editLandscapeController
            controller.startWizard(Wizard.Source.Photo(uri)) { isAccepted: Boolean, error: RsError? ->
                if (error != null) {
                    showLandscapeLoadError(error)
                } else if (!isAccepted) {
                    takePhoto()
                }
            }
        }
    }

    /**
     * Request code 24. A result with no data or no URI falls through to the landscape organizer.
     * Rejecting a picked photo reopens the picker.
     */
    private val pickPhotoResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            val data = value.data
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    log("AuthorLandscape.Wizard", "picked photo $uri")
                    val controller = win.editLandscapeController
                    val url = uri.toString()
                    controller.startWizard(Wizard.Source.Photo(url)) { isAccepted: Boolean, error: RsError? ->
                        if (error != null) {
                            showLandscapeLoadError(error)
                        } else if (!isAccepted) {
                            openPhotoPicker()
                        }
                    }
                    return
                }
            }
            win.openLandscapeOrganizer()
        }
    }

    /**
     * Request code 27. Only real activity results run the closing bookkeeping, and nothing else is
     * done with the result.
     */
    private val nativeWindowResultListener = object : EventListener<ActivityResultController.Result> {
        override fun onEvent(value: ActivityResultController.Result) {
            val isAfterNativeWindow = value.args[0] as Boolean
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
    }

    /**
     * A settings result can arrive before the fragment is resumed. In that case the action is
     * parked, and onPostResume performs it. A second early result replaces the first.
     */
    private fun runSettingsAction(action: Int) {
        if (!resumed) {
            pendingSettingsAction = action
            return
        }
        performSettingsAction(action)
    }

    /**
     * Does nothing while another guide is running. Otherwise it starts the guide as forced.
     */
    private fun showNewLandscapesGuide() {
        val guideController = win.guideController as AndroidGuideController
        if (guideController.currentGuide != null) {
            return
        }
        val guide = NewLandscapesGuide(guideController)
        guide.isForced = true
        guideController.start(guide)
    }

    /**
     * Nothing happens unless there is data and RESULT_OK. The photo-landscape flag and analytics
     * property are set for any successful result. The organizer refresh, selection and storage
     * setup check only run when the editor reports that a landscape was updated, and in that case
     * a landscape id is required.
     */
    private fun onSkyEraserResult(resultCode: Int, data: Intent?) {
        // Other results leave everything unchanged.
        if (data != null && resultCode == Activity.RESULT_OK) {
            GeneralOptions.setPhotoLandscapeMade(true)
            Analytics.setUserProperty("photo_landscape_made", "true")
            val landscapeId = data.dataString
            if (data.getBooleanExtra("param_landscape_updated", false)) {
                checkNotNull(landscapeId)
                landscapeOrganizerController.refresh()
                win.selectLandscape(landscapeId, "location")
                if (SafPolicy.isRequired() && !YoStorage.landscapeStorage.isInitialized()) {
                    win.openStorageSetup()
                    return
                }
            }
        }
    }

    // Developer scenarios requested through intent extras
    private fun runTests() {
        // Each test flag is set from an intent extra in onCreateView. Most actions are posted,
        // several with a 1000 delay, so they run after afterAppReady has finished.
        val locationManager = YoHost.locationModel.manager
        if (testingSubscriptions) {
            Environment.setDebug(MpLogger.rd)
            RsSystemContext.get().handler.post {
                if (testingSale) {
                    SaleDialog.showSale(requireActivity(), false)
                } else {
                    openSubscriptionActivity(0)
                }
            }
        }
        if (testingWidgets) {
            RsSystemContext.get().handler.post { requireActivity().finish() }
        }
        if (testLandscapeCard) {
            RsSystemContext.get().handler.post { testController.testLandscapeCard() }
        }
        if (testingWeatherSettings) {
            RsSystemContext.get().handler.post { openWeatherSettings() }
        }
        if (testingWithTestController) {
            RsSystemContext.get().handler.postDelayed({ testController.toggle() }, 1000L)
        }
        if (testingOpenComment) {
            testController.testOpenComment()
        }
        if (testingAlarm) {
            overflowMenuController.openAlarms()
        }
        if (testingRadar) {
            RsSystemContext.get().handler.postDelayed({ openRadarActivity() }, 1000L)
        }
        if (testingLocationSearch) {
            RsSystemContext.get().handler.postDelayed({ openLocationSearch() }, 1000L)
        }
        if (testingLandscapeOrganizer) {
            RsSystemContext.get().handler.postDelayed({ win.openLandscapeOrganizer() }, 1000L)
        }
        if (testingLandscapeOrganizerScroll) {
            RsSystemContext.get().handler.postDelayed({ testController.testOrganizerScroll() }, 1000L)
        }
        if (testingEditLandscape) {
            RsSystemContext.get().handler.postDelayed({
                val resolvedId = checkNotNull(win.model.location.resolvedId)
                LandscapeOrganizerFragment.open(
                    this,
                    Uri.parse(LocationUtil.selectedLandscape(locationManager.resolveInfo(resolvedId)).landscapeId),
                    22,
                    Bundle.EMPTY
                )
            }, 1000L)
        }
    }

    /**
     * Called from onStart when the app is already ready, or from afterAppReady when the fragment
     * was started earlier. Either way it runs once per start after readiness.
     */
    private fun onStartAfterAppReady() {
        log("MainFragment.onStartAfterAppReady()")
        googleServicesController?.start()
        landscapeOrganizerController.onStart()
        if (searchRestorePending) {
            val fragment = findLocationSearchFragment()
            if (fragment != null) {
                // Listeners are attached again here because the restored fragment came back
                // without the callbacks this fragment adds in attachSearchListeners.
                attachSearchListeners(fragment)
                childFragmentManager.beginTransaction().show(fragment).commit()
            }
            searchRestorePending = false
        }
    }

    /**
     * Counterpart of onStartAfterAppReady, called from onStop only once the app is ready.
     */
    private fun onStopAfterAppReady() {
        googleServicesController?.stop()
    }

    /**
     * Returned data invalidates and reapplies all locations. Result code 1 opens the weather
     * report dialog. Any other code only refreshes the window after settings. System UI is
     * reapplied in both cases.
     */
    private fun afterWeatherSettings(result: ActivityResultController.Result) {
        if (result.data != null) {
            val manager = YoHost.locationModel.manager
            manager.invalidateAll()
            manager.apply()
        }
        if (result.resultCode == 1) {
            openReportWeatherDialog()
        } else {
            win.updateAfterSettings()
        }
        updateSystemUi()
    }

    /**
     * Runs on the window thread after app-ready. onDestroyView relies on listenersAttached to know
     * whether these two listeners need removing.
     */
    private fun attachListeners() {
        listenersAttached = true
        win.model.location.onChange.addListener(locationChangeListener)
        win.screen.stage.content.touchArea.onTap.addListener(cameraTapListener)
    }

    /**
     * Away from TV, a back key while the displayed moment is not live first returns the moment to
     * live. Only a back key in live mode, or any back key on TV, reaches the activity's back
     * handling, posted to the main thread.
     */
    private fun onBackKey() {
        val moment = win.model.momentModel.moment
        if (!Environment.isTv && !moment.isLive()) {
            win.momentController.goLive()
            return
        }
        Threads.main.post {
            if (!isDisposed()) {
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Only actions 9, 12 and 13 launch anything. Action 9 opens location properties with request
     * code 21 and needs params. Action 12 opens location settings with request code 20. Action 13
     * starts speech recognition, whose first result becomes the search query if the search
     * fragment is still visible.
     */
    private fun openActivity(params: Bundle?, action: Int) {
        if (debug) {
            log("openActivity()")
        }
        onBeforeNativeWindowOpen()
        if (action != 9) {
            if (action != 12) {
                if (action != 13) {
                    return
                }
                val intent = SpeechRecognition.createIntent()
                activityResultController.onResult.once { result: ActivityResultController.Result ->
                    val fragment = findLocationSearchFragment()
                    val isVisible = fragment?.isVisible
                    log("After speech recognize, fragment=$fragment, fragment.isVisible=$isVisible")
                    if (fragment != null && fragment.isVisible) {
                        onAfterNativeActivityClosed()
                        if (result.isOk) {
                            val data = checkNotNull(result.data)
                            val results = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                            if (results != null && !results.isEmpty()) {
                                val query = results[0]
                                fragment.viewModel.setQuery(query)
                            }
                        }
                    }
                }
                activityResultController.launch(this, intent)
                return
            }
            val intent = RsAndroidUtil.createLocationSettingsIntent(requireActivity())
            activityResultController.start(20, this, intent)
            return
        }
        val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        checkNotNull(params)
        intent.putExtras(params)
        activityResultController.start(21, this, intent)
    }

    /**
     * Runs on the window thread with a copied event. The scene's key controller gets the key
     * first. Only unhandled ACTION_DOWN events reach back or space handling. Off TV and kiosk,
     * space toggles the test controller.
     */
    private fun handleKeyEvent(event: KeyEvent, time: Long) {
        val keyCode = event.keyCode
        if (!win.screen.keyController.handleKey(AndroidKeyEvent(event, time), time) && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackKey()
            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (!Environment.isTv && !Environment.isKiosk) {
                    testController.toggle()
                    return
                }
                handleSpaceAction()
            }
        }
    }

    /**
     * Results are dropped and logged while the GL thread is not ready. Codes with a registered
     * listener are dispatched with isAfterNativeWindow in args[0]. Only unclaimed codes 18 and 25
     * are handled here.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, isAfterNativeWindow: Boolean) {
        if (debug) {
            val message = String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode)
            log(message)
        }
        if (!win.isGlReady()) {
            Log.severe(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (!activityResultController.handleResult(requestCode, resultCode, data, arrayOf<Any>(isAfterNativeWindow))) {
            if (requestCode == 18) {
                updateController?.onActivityResult(resultCode)
            } else if (requestCode == 25) {
                onSkyEditorResult()
            }
        }
    }

    /**
     * The input is cleared before being posted, so a new intent can queue fresh input. Time
     * selection checks gmt, then local time, then the live flag, so for example gmt 0 with
     * localTime 5 sets the local time.
     */
    private fun applyPendingInput() {
        val input = checkNotNull(pendingInput)
        val gmt = input.gmt
        val localTime = input.localTime
        val locationId = input.locationId
        val isLive = input.live
        pendingInput = null
        win.threadController.execute(object : RsRunnable {
            override fun run() {
                if (isDisposed()) {
                    return
                }
                val moment = win.model.momentModel.moment
                if (gmt != 0L) {
                    moment.setGmt(gmt)
                } else if (localTime != 0L) {
                    moment.setLocalTime(localTime)
                } else if (isLive) {
                    moment.setLive()
                }
                moment.apply()
                if (locationId != null) {
                    // The back stack update is posted to the UI thread and skipped when the window
                    // already shows that location. The window selection itself happens right away
                    // on the window thread.
                    RsSystemContext.get().uiThread.post {
                        if (!isDisposed() && win.model.location.id != locationId) {
                            backStackController.selectLocation(locationId)
                        }
                    }
                    win.selectLocation(locationId, true)
                }
            }
        })
    }

    /**
     * Only the matching event_id triggers an action. Every other app URL is just logged.
     */
    private fun handleAppUrl(url: String, params: Map<*, *>) {
        val eventId = params["event_id"] as String?
        log("handleAppUrl(), url=$url event_id=$eventId")
        if (eventId == "user_photo_rustore_2023") {
            applyUserPhotoDiscount()
        }
    }

    /**
     * Does nothing while a check is already pending. Otherwise it schedules the check after a 5000
     * DelayTask, with the callback attached for one finish.
     */
    private fun startValidateOngoingNotificationTask() {
        if (validateTask != null) {
            return
        }
        if (OngoingNotificationService.debug) {
            log("MainFragment.startValidateOngoingNotificationTask()")
        }
        val task: Task = DelayTask(5000L)
        task.onFinishSignal.once(validateOngoingNotificationCallback)
        validateTask = task
        task.start()
    }

    /**
     * Writes the discount id and an expiry one day (86400000 milliseconds) after a fixed GMT, then
     * calls change on the license manager.
     */
    private fun applyUserPhotoDiscount() {
        val gmt = TimeUtils.makeGmt(2023, 6, 28)
        val model = YoModel
        val localDiscount = model.licenseManager.localDiscount
        localDiscount.yearDiscountId = "yearly_40_off"
        localDiscount.expirationGmt = TimeUtils.formatGmt(gmt + 86400000L)
        log("expirationGmt=" + TimeUtils.parseGmt(localDiscount.expirationGmt))
        model.licenseManager.change()
    }

    /**
     * A required mandatory update takes priority over everything else. Outside test builds, the
     * app conflict check comes next. Hosts other than MainActivity stop here. An alarm-triggered
     * intent brings the activity over the lock screen before the intent is handled, or kept for
     * afterAppReady.
     */
    private fun handleIntent(intent: Intent) {
        if (debug) {
            log("MainFragment.handleIntent() $intent")
        }
        if (YoModel.remoteConfig.isMandatoryUpdateRequired()) {
            if (ServerHost.isImmediateUpdateSupported()) {
                launchImmediateAppUpdate()
                return
            }
            UpdateController.openStore(this)
            return
        }
        val activity = requireActivity()
        if (!Environment.isTestBuild) {
            // Conflict when the unlimited edition finds the free package installed, or when the
            // free edition finds the paid package installed and the conflict check is enabled.
            if (ServerHost.edition == Edition.UNLIMITED && RsAndroidUtil.isPackageInstalled(activity, "yo.app.free")
                || ServerHost.edition == Edition.FREE && RsAndroidUtil.isPackageInstalled(activity, "yo.app") && GeneralOptions.isAppConflictCheckEnabled()
            ) {
                AppConflictDialog.create(requireActivity()).show()
                return
            }
        }
        if (activity is MainActivity) {
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action, ignoreCase = true)) {
                if (!activity.isShowingOnLockScreen()) {
                    activity.showOnLockScreen()
                }
            }
            if (isAppReady) {
                afterAppReadyHandleIntent(intent)
                return
            }
            pendingIntent = intent
        }
    }

    private fun onAfterAppReady() {
    }

    /**
     * Fails with a logged error on systems older than R. The message falls back to the widgets
     * text when the notification text has no translation. The YoHost flag is set before the dialog
     * opens.
     */
    private fun requestOngoingNotificationLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.severe(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val widgetsMessage = Translator.get("YoWindow widgets are not able to display your current location.")
        val message = if (Translator.find("YoWindow Ongoing Notification is not able to display your current location.") != null)
            Translator.get("YoWindow Ongoing Notification is not able to display your current location.") else widgetsMessage
        YoHost.isOngoingNotificationPermissionRequest = true
        openLocationPermissionDialog(message)
    }

    private fun showLandscapeLoadError(error: RsError) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(error.toString())
        builder.setTitle(Translator.get("Landscape load error"))
        builder.create().show()
    }

    /**
     * Always returns true, so every VIEW intent with data is treated as handled, including
     * rejected content. Checks run in this order: a .yla file at a landscape content URL,
     * non-image content, app URLs, comment URLs, landscape URLs, then content or local landscape
     * URLs. Image data starts the photo wizard.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val type = intent.type
        val data = checkNotNull(intent.data)
        val params = RsAndroidUtil.parseQuery(data.query)
        val activity = activity
        log("MainFragment", "handleViewIntent: $data")
        val url = data.toString()
        val lastPathSegment = data.lastPathSegment
        var contentInfo: ContentInfo? = null
        if (lastPathSegment != null && lastPathSegment.endsWith(".yla")
            && LandscapeInfo.isContentUrl(url)
        ) {
            openLandscape(data)
            return true
        }
        if (!FileTypes.isImageMimeType(type) && !FileTypes.isImage(data)) {
            val scheme = data.scheme
            // Content that cannot be parsed, or is neither a landscape nor an image, gets a
            // load-error toast and goes no further.
            if (scheme != null && scheme.startsWith("content")) {
                contentInfo = ContentInfos.parse(data.toString())
                if (contentInfo == null) {
                    Toast.makeText(activity, Translator.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                if (!contentInfo.isLandscape() && !contentInfo.isImage()) {
                    Toast.makeText(activity, Translator.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
            }
            if (AppUrls.isAppUrl(url)) {
                handleAppUrl(url, params)
                return true
            }
            if (contentInfo != null && contentInfo.isImage()) {
                startPhotoWizard(data)
                return true
            }
            if (LandscapeServer.isLandscapeCommentoUrl(url)) {
                landscapeCardController.openComments(url)
                return true
            }
            // A landscape URL whose id cannot be derived is still consumed, with no card opened.
            if (LandscapeServer.isLandscapeUrl(url)) {
                val landscapeId = landscapeIdFromUrl(url)
                if (landscapeId != null) {
                    landscapeCardController.open(landscapeId)
                }
                return true
            }
            if (LandscapeInfo.isContentUrl(url) || LandscapeInfo.isLocal(url)) {
                openLandscape(data)
            }
            return true
        }
        startPhotoWizard(data)
        return true
    }

    /**
     * When storage access is required and the storage directory is unavailable, an initialized
     * folder is forgotten and access is requested again. After access is granted, a needed storage
     * migration runs behind the progress view, and then the landscape loads. A denied request
     * loads nothing.
     */
    private fun openLandscape(uri: Uri) {
        val landscapeStorage = YoStorage.landscapeStorage
        if (SafPolicy.isRequired() && !landscapeStorage.isStorageDirAvailable()) {
            if (SafPolicy.isRequired() && landscapeStorage.isInitialized()) {
                landscapeStorage.forgetCurrentStorageFolder()
            }
            val request = StorageAccessRequest(this, activityResultController)
            request.onResult.once { result: StorageAccessRequest.Result ->
                if (result == StorageAccessRequest.Result.OK) {
                    if (StorageMigrationTask.isRequired()) {
                        showProgress()
                        val task: Task = StorageMigrationTask()
                        task.onFinishSignal.once { _: TaskEvent ->
                            hideProgress()
                            if (!isDisposed()) {
                                loadLandscape(createLandscapeLoadTask(uri), true)
                            }
                        }
                        task.start()
                    } else {
                        loadLandscape(createLandscapeLoadTask(uri), true)
                    }
                }
            }
            request.start(StorageAccessReason.SAVE_LANDSCAPE)
            return
        }
        loadLandscape(createLandscapeLoadTask(uri), true)
    }

    /**
     * Returns whether the intent was consumed, and afterAppReady uses the answer to decide whether
     * to start the initial guide. The checks run in a fixed order: alert notification category,
     * then the named actions, then widget intents, then SEND and VIEW.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        log("MainFragment", "afterAppReadyHandleIntent: $intent")
        val action = intent.action
        statisticsController.onIntent(intent)
        if (intent.hasCategory("alert_notification")) {
            // An alert notification without a location id throws, because an alert cannot be shown
            // without one.
            val locationId = intent.getStringExtra("alertLocationId")
                ?: throw IllegalStateException("Alert location id missing")
            val location = win.model.location
            val alerts = location.alerts.value
            // Exactly one alert for the currently shown location opens that alert directly. Any
            // other case opens the alert list.
            if (alerts != null && locationId == location.id && alerts.items.size == 1) {
                openWeatherAlert(locationId, alerts.items[0].id)
                return true
            }
            openWeatherAlertList(locationId)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.start(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            showNewLandscapesGuide()
            return true
        }
        if (WidgetIntents.isWidgetIntent(intent)) {
            widgetController?.handleIntent(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            alarmController?.handleIntent(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            requestWallpaperLocationPermission()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            requestOngoingNotificationLocationPermission()
            return true
        }
        if ("android.intent.action.SEND" == action) {
            // A SEND intent without a stream URI is reported as not handled.
            val stream = intent.getParcelableExtra<Uri>("android.intent.extra.STREAM") ?: return false
            val controller = win.editLandscapeController
            val url = stream.toString()
            controller.startWizard(Wizard.Source.Photo(url))
            return true
        }
        if ("android.intent.action.VIEW" == action && intent.data != null) {
            return handleViewIntent(intent)
        }
        return false
    }

    private fun onSkyEditorResult() {
        editLandscapeSkyCallback.invoke()
    }

    /**
     * The dialog's OK button finishes the activity, since onCreateView stopped before the window
     * was built.
     */
    private fun showLaunchError(e: Exception) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
            ("\n            " + e.message
                + "\n            Probably your Android software was modified\n            ").trimIndent()
        )
        builder.setTitle("YoWindow cannot be launched")
        builder.setPositiveButton("OK") { _, _ -> requireActivity().finish() }
        builder.create().show()
    }

    /**
     * Installed once the GL view exists. Each key event is copied and timestamped on arrival, then
     * handled later on the window thread, and the listener consumes every key. The splash view is
     * hidden and the splash ad closed only after the fade finishes.
     */
    private fun afterGlReady() {
        val view = win.screen.glView
        view.isFocusable = true
        view.setOnKeyListener { _, _, event ->
            val eventCopy = KeyEvent(event)
            val time = ThreadAssert.now()
            win.threadController.post { handleKeyEvent(eventCopy, time) }
            true
        }
        val splashView = requireView().findViewById<View>(R.id.splash_view)
        val splashAnimation = SplashFadeAnimation(splashView)
        splashAnimation.onFinish.once { _: Any? -> splashView.visibility = View.GONE }
        splashAnimation.onFinish.once { _: Any? -> win.closeSplashAd() }
        splashAnimation.start()
    }

    /**
     * file URIs that the app cannot read trigger a storage permission request first. The wizard
     * starts only if the first grant result is 0, which is PERMISSION_GRANTED. All other URIs
     * start the wizard at once.
     */
    private fun startPhotoWizard(uri: Uri) {
        if (uri.scheme != null) {
            val scheme = checkNotNull(uri.scheme)
            if (scheme.startsWith("file")) {
                if (!FilePermissions.canRead(requireActivity(), uri)) {
                    requestStoragePermission(object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            if (grantResults[0] != 0) {
                                return
                            }
                            val controller = win.editLandscapeController
                            val url = uri.toString()
                            controller.startWizard(Wizard.Source.Photo(url))
                        }
                    })
                    return
                }
            }
        }
        val controller = win.editLandscapeController
        val url = uri.toString()
        controller.startWizard(Wizard.Source.Photo(url))
    }

    /**
     * Fails with a logged error on systems older than Q. Otherwise it opens the shared location
     * permission dialog with the wallpaper message.
     */
    private fun requestWallpaperLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.severe(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        openLocationPermissionDialog(Translator.get("YoWindow Wallpaper is not able to display your current location."))
    }

    /**
     * A missing provider weather is logged, and in that case the report always counts as fixed.
     * With no previous reports the message is always the thank-you. Otherwise the thank-you has a
     * 0.5 chance, the reminder 0.25 and the confirmed or fixed text 0.25. The message animation
     * runs on the window thread.
     */
    private fun afterWeatherReported() {
        val providerWeather = win.model.momentModel.weather.providerWeather
        if (providerWeather == null) {
            Log.setCustomKey("location.isHome", win.model.momentModel.location.isHome())
            Log.severe(IllegalStateException("provierWeather is null"))
        }
        val condition = checkNotNull(ReportedWeather.last.condition)
        val conditionText = WeatherConditions.getText(condition)
        val weatherText: String = if (providerWeather != null && WeatherConditions.matches(condition, providerWeather)) {
            conditionText + ". " + Translator.get("Confirmed!")
        } else {
            conditionText + ". " + Translator.get("Fixed!")
        }
        val reportCount = UserWeatherOptions.reportCount
        var message = Translator.get("Thank you!")
        if (reportCount != 0L) {
            if (Random.nextDouble() < 0.5) {
                message = if (Random.nextDouble() < 0.5) Translator.get("Send weather more often") else weatherText
            }
        }
        val text = message
        win.threadController.post {
            if (!isDisposed()) {
                val stage = win.screen.stage
                stage.setMessageText(text)
                val animation = stage.createMessageAnimation()
                stage.addChild(animation)
                animation.start()
            }
        }
    }

    /**
     * Does nothing when no search fragment exists. commitAllowingStateLoss lets the removal go
     * through even after the instance state has been saved.
     */
    private fun hideLocationSearch(animated: Boolean) {
        val fragment = findLocationSearchFragment() ?: return
        val exitAnimation = if (animated) Anim.exit else 0
        childFragmentManager.beginTransaction().setCustomAnimations(0, exitAnimation).remove(fragment).commitAllowingStateLoss()
    }

    /**
     * Precedence makes this (phone or tablet) and PLAY_STORE, or RUSTORE. So for example a TV
     * device with the RUSTORE store value counts as supported.
     */
    private fun isInAppReviewSupported(): Boolean {
        return (Platform.isPhone() || Platform.isTablet()) && ServerHost.store == Store.PLAY_STORE || ServerHost.store == Store.RUSTORE
    }

    /**
     * Refuses to open before app-ready, because subscriptionController is only created in
     * afterAppReady. The controller must exist at that point, so billing has to be enabled.
     */
    private fun doOpenSubscriptionActivity(source: Int) {
        if (!isAppReady) {
            Logger.error("openSubscriptionActivity() was not called")
            return
        }
        onBeforeNativeWindowOpen()
        val controller = checkNotNull(subscriptionController)
        controller.open(source, 23)
    }

    /**
     * The blocking dialog is shown first, and the update starts later on the main thread. An
     * update error falls back to the store page. The dialog's Update button runs this method
     * again.
     */
    private fun launchImmediateAppUpdate() {
        log("launchImmediateAppUpdate()")
        showMandatoryUpdateDialog()
        ThreadAssert.main.invokeLater {
            updateController?.startUpdate(1) { error: RsError? ->
                if (error != null) {
                    UpdateController.openStore(this)
                }
            }
        }
    }

    /**
     * The restart handler removes the fragment without animation, then posts a fresh search only
     * if the fragment is still started, keeping the initial-home-search mode. Open and close
     * events from the view model drive the child window count.
     */
    private fun attachSearchListeners(fragment: LocationSearchFragment) {
        fragment.onRestartRequest.add {
            hideLocationSearch(false)
            handler.post {
                if (started) {
                    showLocationSearch(fragment.viewModel.isInitialHomeSearch())
                }
            }
        }
        fragment.viewModel.onHide.add { animated: Boolean -> hideLocationSearch(animated) }
        fragment.viewModel.onLocationResult.add(::onSearchLocationSelected)
        fragment.viewModel.onPermissionRequest.add(::onSearchPermissionRequest)
        fragment.viewModel.onOpenActivity.add(::onOpenActivityRequest)
        fragment.viewModel.onOpened.add { onSearchOpened() }
        fragment.viewModel.onClosed.add { onSearchClosed() }
        fragment.viewModel.onToast.addListener(object : EventListener<ToastRequest> {
            override fun onEvent(value: ToastRequest) {
                Toast.makeText(activity, value.text, ToastUtil.duration(value.duration)).show()
            }
        })
        activityResultController.addListener(20, searchActivityResultListener)
    }

    /**
     * Tries three ways in turn: the direct live wallpaper change screen for this package, the
     * generic chooser, then a vendor-specific action. An error dialog appears only when all three
     * throw ActivityNotFoundException. The empty once handlers consume the result without any
     * bookkeeping.
     */
    private fun doOpenLiveWallpaperChooser() {
        val context = requireActivity()
        try {
            val component = ComponentName(context.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component)
            activityResultController.onResult.once { _: ActivityResultController.Result -> }
            activityResultController.launch(this, intent)
            return
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                activityResultController.onResult.once { _: ActivityResultController.Result -> }
                activityResultController.launch(this, intent)
            } catch (e2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(intent)
                } catch (e3: ActivityNotFoundException) {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("Live wallpaper error")
                    builder.setTitle(":(")
                    builder.create().show()
                }
            }
            return
        }
    }

    /**
     * The error listener is attached before the task is handed to the window thread, so a load
     * that fails immediately still shows the error dialog.
     */
    private fun loadLandscape(task: Task, select: Boolean) {
        task.onFinishSignal.once { _: TaskEvent -> task.error?.let { showLandscapeLoadError(it) } }
        win.threadController.execute(object : RsRunnable {
            override fun run() {
                win.screen.landscapeController.load(task, select)
            }
        })
    }

    /**
     * Finish listeners are removed before cancelling, so the validation callback never runs for a
     * cancelled check.
     */
    private fun cancelValidateOngoingNotificationTask() {
        val task = validateTask
        if (task != null) {
            if (OngoingNotificationService.debug) {
                log("MainFragment.cancelValidateOngoingNotificationTask()")
            }
            task.onFinishSignal.removeAll()
            task.cancel()
            validateTask = null
        }
    }

    /**
     * A stop within 600000 of now continues the same session. Otherwise the session count grows,
     * for example from 4 to 5 when the last stop was 900000 earlier, or when no stop has been
     * recorded (0).
     */
    private fun updateActivitySession() {
        val now = TimeUtils.now()
        val lastStopTime = LaunchStats.getLastStopTime()
        if (lastStopTime != 0L && now - lastStopTime <= 600000L) {
            return
        }
        val count = LaunchStats.getSessionCount() + 1L
        log("New activity session, count=$count")
        LaunchStats.setSessionCount(count)
    }

    /**
     * A trailing landscape.yla is cut off together with the separator before it, so a path ending
     * in /123/landscape.yla becomes one ending in /123. A numeric last segment returns that
     * shortened URL. A non-numeric segment such as beach returns the fixed prefix followed by
     * beach. No last segment returns null.
     */
    private fun landscapeIdFromUrl(url: String): String? {
        var landscapeUrl = url
        var index = url.indexOf("landscape.yla")
        if (index != -1) {
            // Also drop the separator before the file name
            index--
            landscapeUrl = url.substring(0, index)
        }
        val lastPathSegment = Uri.parse(landscapeUrl).lastPathSegment ?: return null
        return try {
            lastPathSegment.toInt()
            landscapeUrl
        } catch (e: NumberFormatException) {
            "com.yowindow.$lastPathSegment"
        }
    }

    private fun onApplicationPause() {
        if (debug) {
            log("onApplicationPause()")
        }
        win.onApplicationPause()
    }

    /**
     * The LandscapeLoadTask is only built when the ThreadTask runs on the window thread, and it is
     * remembered so onDestroyView can cancel it.
     */
    private fun createLandscapeLoadTask(uri: Uri): Task {
        return ThreadTask(win.threadController) {
            val task = LandscapeLoadTask(uri)
            loadTask = task
            task
        }
    }

    /**
     * The back stack gets the first chance at the back press. The app exits without an ad when the
     * user is not on the free tier (unless a temporary unlimited user), ads are unsupported, the
     * user is on trial, exit ads are disabled, splash ads are debug-disabled, a phone is not in
     * orientation 1, or the launch count is below the remote minimum without MpLogger.rd. For
     * example, 2 launches with a minimum of 3 exits.
     */
    private fun exitOrShowExitAd() {
        ThreadAssert.main.assertThread()
        if (backStackController.handleBack()) {
            return
        }
        val orientation = win.activity.resources.configuration.orientation
        val model = YoModel
        val minLaunchCount = model.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        val licenseManager = model.licenseManager
        if (!licenseManager.isFree() && !YoModel.billingModel.isTemporaryUnlimitedUser() || !ServerHost.isAdSupported()
            || licenseManager.isTrial() || !GeneralOptions.isExitAdEnabled() || DebugOptions.isSplashAdsDisabled()
            || orientation != 1 && Platform.isPhone()
            || LaunchStats.getLaunchCount() < minLaunchCount && !MpLogger.rd
        ) {
            (requireActivity() as MainActivity).exit()
            return
        }
        exitAdController.openDialog()
    }

    /**
     * Action 9 starts an update, or opens the store, and returns. Action 10 may return early
     * through rateApp. Action 11 opens the weather report dialog. Every other path, including
     * actions 1, 5, 7 and unknown ones, ends with the window refresh after settings.
     */
    private fun performSettingsAction(action: Int) {
        if (action == 9) {
            if (ServerHost.isImmediateUpdateSupported()) {
                updateController?.startUpdate(0) { _: RsError? ->
                    YoModelHelper.openStoreRatePage(requireActivity())
                }
                return
            }
            UpdateController.openStore(this)
            return
        }
        if (action != 1) {
            if (action != 5) {
                if (action != 10) {
                    if (action != 7) {
                        if (action == 8) {
                            YoModel.ad.consentController
                        }
                    } else {
                        openLiveWallpaperChooser()
                    }
                } else {
                    val params = HashMap<String, String>()
                    params["name"] = "settings"
                    Analytics.logAction("action", params)
                    Analytics.logEvent("menu_rate_manual")
                    GeneralOptions.setRateTime(TimeUtils.now())
                    // When the remote five_star_trick flag is off, the app goes straight to
                    // rating. When it is on, the five-star dialog is shown and the window
                    // refreshes afterwards.
                    if (!YoModel.remoteConfig.getBoolean("five_star_trick")) {
                        rateApp()
                        return
                    }
                    fiveStarDialogController.show()
                }
            } else {
                // On TV, a dialog with the TV detection values appears before the debug controller
                // opens.
                if (Platform.isTv()) {
                    val profileText = "DeviceProfile.isTv=" + DeviceProfile.isTv + "\n"
                    val utilText = profileText + "RsAndroidUtil.isTv=" + RsAndroidUtil.isTv(requireContext()) + "\n"
                    val uiModeManager = requireContext().getSystemService("uimode") as UiModeManager
                    val text = utilText + "uiModeManager.currentModeType=" + uiModeManager.currentModeType
                    val dialog = androidx.appcompat.app.AlertDialog.Builder(requireActivity()).create()
                    dialog.setMessage(text)
                    dialog.show()
                }
                win.debugController.show()
            }
        } else {
            openSubscriptionActivity(0)
        }
        if (action == 11) {
            openReportWeatherDialog()
            return
        }
        win.updateAfterSettings()
    }

    /**
     * HttpResponseCache is reached through reflection. getInstalled returns null when no cache is
     * installed, and in that case nothing is flushed. Any reflection failure is only logged.
     */
    private fun flushHttpCache() {
        try {
            val cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled")
                .invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
                return
            }
        } catch (e: Exception) {
            Log.severe(e)
        }
    }

    private fun afterCurrentWeatherSettings(result: ActivityResultController.Result) {
        if (result.data != null) {
            val manager = YoHost.locationModel.manager
            manager.invalidateAll()
            manager.apply()
        }
        updateSystemUi()
    }

    private fun onOptionsChange() {
        updateSystemUi()
    }

    /**
     * Navigation bar and display cutout insets always count. System bar insets are added only when
     * the screen is neither full-screen nor immersive. Top and bottom go to the window, the sides
     * pad the main view, and the splash content also gets bottom padding. The banner height is
     * reset to 0 and then set only while a banner is visible.
     */
    private fun applyWindowInsets() {
        val insets = windowInsets
        if (insets != null) {
            val types = WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout()
            val systemInsets = insets.getInsets(
                if (!isFullScreen() && !GeneralOptions.isImmersive()) types or WindowInsetsCompat.Type.systemBars() else types
            )
            win.setInsets(systemInsets.top, systemInsets.bottom)
            val mainView = requireView().findViewById<View>(R.id.main)
            mainView.setPadding(systemInsets.left, mainView.paddingTop, systemInsets.right, 0)
            val splashContent = requireView().findViewById<View>(R.id.splash_view_content)
            splashContent.setPadding(systemInsets.left, splashContent.paddingTop, systemInsets.right, systemInsets.bottom)
            val isBannerVisible = win.mainBannerController?.bannerController?.isVisible()
            log("bannerController.isVisible=$isBannerVisible")
            win.setBannerHeight(0)
            val mainBannerController = win.mainBannerController
            if (mainBannerController != null) {
                val bannerController = mainBannerController.bannerController
                if (bannerController != null && bannerController.isVisible()) {
                    win.setBannerHeight(bannerController.bannerContainerHeight)
                }
            }
        }
    }

    private fun onSearchLocationSelected(result: LocationSearchResult) {
        onLocationSearchResult(result)
    }

    /**
     * Location permissions are requested under request code 2, and the grant results are passed
     * straight back to the search view model.
     */
    private fun onSearchPermissionRequest(request: PermissionRequest) {
        requestPermissions(LocationPermissions.getPermissions(), object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                request.onResult(grantResults)
            }
        })
    }

    /**
     * Params from the search view model are converted to a Bundle. Missing params stay null, which
     * only action 9 rejects.
     */
    private fun onOpenActivityRequest(request: OpenActivityRequest) {
        val params = request.params
        openActivity(if (params != null) BundleUtil.toBundle(params.toMap()) else null, request.action)
    }

    /**
     * Cannot be cancelled, so Update is the only way to leave it.
     */
    private fun showMandatoryUpdateDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Translator.get("You need to update YoWindow"))
        builder.setCancelable(false)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setPositiveButton(Translator.get("Update")) { _, _ -> launchImmediateAppUpdate() }
        builder.create().show()
    }

    /**
     * A dismissal after disposal changes nothing. The confirmation message is shown only when the
     * dialog reports it sent.
     */
    private fun onReportWeatherDialogDismiss(dialog: ReportWeatherDialog) {
        if (!isDisposed()) {
            reportDialogOpen = false
            if (dialog.isSent) {
                afterWeatherReported()
            }
        }
    }

    /**
     * Throws when billing is enabled but no billing controller exists. Input queued by onNewIntent
     * is applied here, so it takes effect only once the app is ready and the fragment is resumed.
     */
    private fun onResumeAfterAppReady() {
        if (ServerHost.isBillingEnabled()) {
            val model = YoModel
            if (model.billingController == null) {
                throw IllegalStateException("BillingController is null")
            }
            if (!ServerHost.isTvBox() && !ServerHost.isAmazonStore()
                && (ServerHost.store != Store.PLAY_STORE || !model.licenseManager.toCheckRustorePurchasesInPlay)
            ) {
                model.billingController!!.service as IAndroidBillingService
            }
        }
        if (pendingInput != null) {
            applyPendingInput()
        }
        subscriptionController?.onResume()
    }

    /**
     * Asserts that no search fragment is present, so callers must check first as
     * openLocationSearch does. Listeners are attached before the transaction commits.
     */
    private fun showLocationSearch(isInitialHomeSearch: Boolean) {
        log("MainFragment", "showLocationSearch: isInitialHomeSearch=$isInitialHomeSearch")
        RsAndroidUtil.assertTrue(childFragmentManager.findFragmentById(R.id.location_search_fragment) == null, "Already shown")
        YoModel.ad.consentController
        val fragment = LocationSearchFragment.newInstance(isInitialHomeSearch, false)
        attachSearchListeners(fragment)
        childFragmentManager.beginTransaction().setCustomAnimations(Anim.enter, 0).replace(R.id.location_search_fragment, fragment).commit()
    }

    /**
     * Returns null when nothing sits in the search container. A fragment of another type there
     * would fail the cast.
     */
    private fun findLocationSearchFragment(): LocationSearchFragment? {
        return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
    }

    /**
     * A popup close, so childWindowCount drops at once instead of waiting for the next onResume.
     */
    private fun onSearchClosed() {
        if (debug) {
            log("MainFragment.onSearchClosed()")
        }
        onAfterNativePopupClosed()
    }

    private fun onSearchOpened() {
        if (debug) {
            log("MainFragment.onSearchOpened()")
        }
        onBeforeNativeWindowOpen()
    }

    /**
     * Any previous dialog is disposed before a new one opens, so at most one is shown. The show
     * time is recorded each time.
     */
    private fun openLocationPermissionDialog(message: String) {
        locationPermissionDialog?.dispose()
        val now = TimeUtils.now()
        GeneralOptions.locationPermission.setLastShowTime(now)
        val dialog = PermissionDialog(permissionUiController, 2)
        locationPermissionDialog = dialog
        dialog.setMessage(message)
        dialog.onClose.once(permissionDialogCloseCallback)
        dialog.show()
    }

    /**
     * The activity's intent is replaced so later reads see the new one. A parse failure only shows
     * a toast, and the partly parsed input is still queued. Both this fragment and the window then
     * handle the intent.
     */
    override fun onNewIntent(intent: Intent) {
        val startTime = System.currentTimeMillis()
        if (debug) {
            log("MainFragment.onNewIntent(), action=" + intent.action)
        }
        requireActivity().intent = intent
        val input = MainActivityInput()
        try {
            input.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Translator.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        pendingInput = input
        handleIntent(intent)
        win.handleIntent(intent)
        val endTime = System.currentTimeMillis()
        if (debug) {
            log("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Performs a settings action parked by runSettingsAction, then resets the marker to -1.
     */
    override fun onPostResume() {
        if (debug) {
            log("MainFragment.onPostResume()")
        }
        resumed = true
        val action = pendingSettingsAction
        if (action != -1) {
            performSettingsAction(action)
            pendingSettingsAction = -1
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        hasWindowFocus = hasFocus
    }

    /**
     * A once handler on the shared result signal takes the next launched result. Weather data is
     * refreshed before the closing bookkeeping runs.
     */
    fun openCurrentWeatherSettings() {
        log("openCurrentWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, CurrentWeatherSettingsActivity::class.java)
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            afterCurrentWeatherSettings(result)
            val isAfterNativeWindow = result.args[0] as Boolean
            log("openCurrentWeatherSettings(), isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.launch(this, intent)
    }

    fun openSubscriptionActivity(source: Int) {
        doOpenSubscriptionActivity(source)
    }

    /**
     * The close listener removes itself, so each open is matched by exactly one popup close.
     */
    fun openHelp() {
        helpController.onClose.addListener(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                helpController.onClose.removeListener(this)
                onAfterNativePopupClosed()
            }
        })
        log("openHelp(), before native-window open")
        onBeforeNativeWindowOpen()
        helpController.open()
    }

    /**
     * Nothing happens when no output URI can be created or no camera intent is available. The URI
     * is stored before launch so the result handler can find it.
     */
    fun takePhoto() {
        val uri = PhotoUris.create(requireContext())
        if (uri != null) {
            val intent = CameraIntents.createTakePictureIntent(requireActivity(), uri)
            if (intent != null) {
                lastTakePictureUri = uri.toString()
                activityResultController.start(26, this, intent)
                return
            }
        }
    }

    /**
     * Launched from the activity with request code 28, so the result goes to the activity rather
     * than through this fragment's result controller. Tablets get the dialog-style card.
     */
    fun openLandscapeCard(bundle: DataBundle) {
        val activity = requireActivity()
        val intent = if (Platform.isTablet()) {
            Intent(activity, LandscapeCardDialogActivity::class.java)
        } else {
            Intent(activity, LandscapeCardActivity::class.java)
        }
        intent.putExtras(BundleUtil.toBundle(bundle.toMap()))
        activity.startActivityForResult(intent, 28)
    }

    /**
     * TV boxes only add the immersive flag to the decor view. TV hides the system bars, which
     * reappear on swipe. Other devices pick flags from full-screen mode, let the immersive option
     * replace them, and add immersive when the server enables it.
     */
    fun updateSystemUi() {
        val window = requireActivity().window
        if (ServerHost.isTvBox()) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            return
        }
        applyWindowInsets()
        RsSystemContext.get().uiThread.assertThread()
        if (Environment.isTv) {
            val controller = WindowInsetsControllerCompat(window, mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            return
        }
        var flags = if (isFullScreen()) 5380 else 0
        if (GeneralOptions.isImmersive()) {
            flags = 5894
        }
        if (ServerHost.isImmersiveEnabled()) {
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mainContentLayout.systemUiVisibility = flags
    }

    /**
     * Does nothing when a search is already open. A missing home location forces the initial home
     * search.
     */
    fun openLocationSearch(isInitialHomeSearch: Boolean = false) {
        val fragment = findLocationSearchFragment()
        if (fragment != null) {
            Logger.info("MainFragment", "openLocationSearch: already openned")
            return
        }
        showLocationSearch(YoHost.locationModel.manager.homeId == null || isInitialHomeSearch)
    }

    fun openOptionsActivity() {
        if (debug) {
            log("MainFragment.openOptionsActivity()")
        }
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.start(19, this, intent)
    }

    /**
     * Coordinates come from the geo location when the shown location is one. NaN coordinates in
     * any case fall back to the current location's earth position, which must be set by then.
     */
    fun openRadarActivity() {
        log("openRadarActivity(), before native-window open")
        onBeforeNativeWindowOpen()
        GeneralOptions.logFeatureOpen("radar")
        GeneralOptions.setRadarOpenTime(TimeUtils.now())
        val location = win.model.location
        val manager = location.manager
        var latitude: Double
        var longitude: Double
        if (location.isGeoLocation()) {
            val geoLocation = manager.geoLocation
            latitude = geoLocation.latitude
            longitude = geoLocation.longitude
        } else {
            latitude = Double.NaN
            longitude = Double.NaN
        }
        if (latitude.isNaN()) {
            val position = requireCurrentLocation().earthPosition
            latitude = position.latitude
            longitude = position.longitude
        }
        val intent = Intent(context, RadarActivity::class.java)
        intent.putExtras(RadarFragment.createArgs(latitude, longitude, location.id))
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            val isAfterNativeWindow = result.args[0] as Boolean
            log("onRadarClose, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.launch(this, intent)
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    /**
     * A second call while the dialog is open is reported and ignored. The dialog opens in the
     * parent fragment manager.
     */
    fun openReportWeatherDialog() {
        if (reportDialogOpen) {
            severe("ReportWeatherDialog is already open")
            return
        }
        reportDialogOpen = true
        val dialog = ReportWeatherDialog()
        dialog.onDismiss = { onReportWeatherDialogDismiss(dialog) }
        dialog.show(parentFragmentManager, "send_weather_dialog")
    }

    /**
     * Runs once per fragment after the window signals app-ready, and throws if called twice. It
     * hands over early state (child window count, pending intent, activity result, alarm), starts
     * the controllers and timers, and then does pause or resume work to match the current
     * lifecycle state.
     */
    fun afterAppReady() {
        Logger.info("MainFragment", "afterAppReady")
        if (isDisposed()) {
            return
        }
        if (isAppReady) {
            throw IllegalStateException("App already started")
        }
        isAppReady = true
        if (childWindowCount != 0) {
            win.setChildWindowCount(childWindowCount)
        }
        statisticsController.start()
        onAfterAppReady()
        YoAlarmInitReceiver.init(activity)
        updateCurrentLocation(checkNotNull(win.model.location.info))
        val launchCount = LaunchStats.getLaunchCount() + 1L
        LaunchStats.setLaunchCount(launchCount)
        Analytics.setUserProperty("launch_count", "" + launchCount)
        fpsViewController = FpsViewController(this)
        fpsViewController.start()
        hideSystemUiTimer.start()
        exitAdController.start()
        val screen = win.screen
        screen.glView.onTouch.addListener(touchListener)
        if (RsAndroidUtil.hasPhysicalKeyboard()) {
            screen.glView.setOnKeyListener(keyListener)
        }
        if (ServerHost.isBillingEnabled()) {
            val controller = SubscriptionController(this)
            subscriptionController = controller
            controller.start()
        }
        if (started) {
            onStartAfterAppReady()
        }
        // A paused fragment with no child window open counts as an application pause. An active
        // one runs the resume work it missed.
        if (isPaused()) {
            if (childWindowCount == 0) {
                onApplicationPause()
            }
        } else {
            onResumeAfterAppReady()
        }
        onOptionsChange()
        val model = YoModel
        model.options.onChange.addListener(optionsListener)
        val intent = pendingIntent
        val isHandled: Boolean
        if (intent != null) {
            isHandled = afterAppReadyHandleIntent(intent)
            pendingIntent = null
        } else {
            isHandled = false
        }
        // The initial guide starts only when no pending intent was handled, the intro is not
        // showing, and the app is neither on TV nor in kiosk mode.
        if (!isHandled && !win.introController.isShown() && !Environment.isTv && !Environment.isKiosk) {
            win.guideController.startInitial()
        }
        val result = appReadyResult
        if (result != null) {
            handleActivityResult(result.requestCode, result.resultCode, result.intent, false)
        }
        landscapeOrganizerController.start()
        testController.start()
        if (MpLogger.rd) {
            val task = FilePurgeManager.runningFileTasks
            task.onStartSignal.add(fileTasksStartCallback)
            task.onFinishSignal.addListener(fileTasksFinishListener)
        }
        val alarm = pendingAlarm
        if (alarm != null) {
            alarmController?.onAlarmStarted(alarm)
            pendingAlarm = null
        }
        if (ServerHost.store == Store.HUAWEI) {
            updateController?.startUpdate(0) { _: RsError? ->
                log("testAppUpdate(), callback")
            }
        }
        if (MpLogger.rd) {
            runTests()
        }
        fiveStarDialogController.setMinStars(model.remoteConfig.getLongParameter("five_star_trick_min_stars").toInt())
    }

    /**
     * Uses request code 2 in permissionUiController, the same code as location requests.
     */
    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        permissionUiController.request(2, permissions, callback)
    }

    fun openLiveWallpaperChooser() {
        doOpenLiveWallpaperChooser()
    }

    /**
     * Returns false outside kiosk and TV, leaving the key unhandled. Kiosk toggles kiosk mode and
     * TV toggles playback, both on the window thread.
     */
    fun handleSpaceAction(): Boolean {
        if (Environment.isKiosk) {
            win.threadController.execute(object : RsRunnable {
                override fun run() {
                    win.kioskController.toggle()
                }
            })
            return true
        }
        if (Environment.isTv) {
            win.threadController.post { win.tvController.togglePlay() }
            return true
        }
        return false
    }

    fun openWeatherAlert(abstractId: String, alertId: String) {
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherAlertActivity::class.java)
        intent.putExtra("abstractId", abstractId)
        intent.putExtra("alertId", alertId)
        activityResultController.onResult.once { _: ActivityResultController.Result ->
            onAfterNativeActivityClosed()
        }
        activityResultController.launch(this, intent)
    }

    fun openWeatherAlertList(abstractId: String) {
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherAlertListActivity::class.java)
        intent.putExtra("abstractId", abstractId)
        activityResultController.onResult.once { _: ActivityResultController.Result ->
            onAfterNativeActivityClosed()
        }
        activityResultController.launch(this, intent)
    }

    /**
     * Throws when the GL thread is not ready. The child window count is not decremented here. The
     * next onResume does it through isChildWindowClosing.
     */
    fun onAfterNativeActivityClosed() {
        log("onAfterNativeActivityClosed()")
        if (!win.isGlReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        isChildWindowClosing = true
        win.onNativeWindowClosed()
    }

    /**
     * Throws when the GL thread is not ready. Unlike activity closes, this decrements
     * childWindowCount at once.
     */
    fun onAfterNativePopupClosed() {
        log("onAfterNativePopupClosed()")
        if (!win.isGlReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        childWindowCount--
        win.onNativeWindowClosed()
    }

    fun openWeatherSettings() {
        log("openWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherSettingsActivity::class.java)
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            afterWeatherSettings(result)
            val isAfterNativeWindow = result.args[0] as Boolean
            log("after weather settings, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.launch(this, intent)
    }

    fun openPhotoPicker() {
        val intent = PhotoPicker.createPickIntent()
        activityResultController.start(24, this, intent)
    }

    /**
     * Only one callback is kept, so a second editor launch replaces the first callback.
     */
    fun openSkyEditor(landscapeId: String, callback: () -> Unit) {
        val context = requireContext()
        val uri = Uri.parse(landscapeId)
        val intent = LandscapeEditorIntents.create(context, uri, bundleOf("EXTRA_SCREEN" to EditorScreen.SKY_EDITOR.id))
        editLandscapeSkyCallback = callback
        activityResultController.start(25, this, intent)
    }

    /**
     * The count rises even before app-ready and is passed on in afterAppReady. The window is told
     * right away only once the app is ready. Nothing changes after disposal.
     */
    fun onBeforeNativeWindowOpen() {
        log("onBeforeNativeWindowOpen()")
        if (!isDisposed()) {
            childWindowCount++
            if (isAppReady) {
                win.onNativeWindowOpen()
                return
            }
        }
    }

    /**
     * Outside the Amazon and HUAWEI store values, in-app review also needs the play_in_app_reviews
     * remote flag. When the review flow is unavailable or finishes through its callback, the store
     * rate page opens.
     */
    fun rateApp() {
        val isPlayReviewsEnabled = if (!ServerHost.isAmazonStore() && ServerHost.store != Store.HUAWEI)
            YoModel.remoteConfig.getBoolean("play_in_app_reviews") else true
        if (YoModel.remoteConfig.getBoolean("in_app_reviews") && isInAppReviewSupported() && isPlayReviewsEnabled) {
            val manager = checkNotNull(reviewManager)
            manager.launchReview(requireActivity()) {
                YoModelHelper.openStoreRatePage(requireActivity())
            }
            return
        }
        YoModelHelper.openStoreRatePage(requireActivity())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (debug) {
            log("MainFragment.onActivityResult(), requestCode=$requestCode")
        }
        if (isAppReady) {
            handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (appReadyResult != null) {
            Logger.error("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        }
        appReadyResult = AppReadyResult(requestCode, resultCode, data)
    }

    /**
     * The old width is captured before layout. The listener waits for a pass with a different
     * width, then removes itself, dispatches onOrientationChange and reapplies system UI.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (this.orientation != orientation) {
            this.orientation = orientation
            val viewTreeObserver = requireView().viewTreeObserver
            val width = requireView().width
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Wait until the layout reflects the new orientation
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        onOrientationChange.dispatch()
                        updateSystemUi()
                    }
                }
            })
        }
    }

    /**
     * Restores the camera URI, marks whether this is a first create, and copies the activity's
     * paused state. A restored search fragment is hidden until listeners can be reattached after
     * app-ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            lastTakePictureUri = savedInstanceState.getString("param_last_take_picture_uri")
        }
        savedState = savedInstanceState
        firstCreate = savedInstanceState == null
        val activity = requireActivity()
        if (activity is MainActivity) {
            setPaused(activity.isPaused())
        }
        if (!firstCreate) {
            val fragment = findLocationSearchFragment()
            searchRestorePending = fragment != null
            if (fragment != null) {
                childFragmentManager.beginTransaction().hide(fragment).commit()
            }
        }
        WindowRegistry.attach(this)
        if (reviewManager == null) {
            reviewManager = YoHost.reviewManagerFactory.create()
        }
    }

    /**
     * Reads the test flags, then stops early after showing a dialog on a launch error or missing
     * resources. In that case the controllers and window are never created. Otherwise it creates
     * the controllers, registers result listeners per request code, builds and creates the window,
     * starts its init task, and installs the insets listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (debug) {
            log("MainFragment.onCreateView(), action=" + requireActivity().intent.action)
        }
        val intent = requireActivity().intent
        testingWidgets = intent.getBooleanExtra("testing_widgets", false)
        testingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        testingSale = intent.getBooleanExtra("testing_sale", false)
        testLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        testingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        testingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        testingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        testingAlarm = intent.getBooleanExtra("testing_alarm", false)
        testingRadar = intent.getBooleanExtra("testing_radar", false)
        testingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        testingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        testingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        testingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val startTime = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.mobile_root_fragment, container, false)
        if (intent.getBooleanExtra("development", false)) {
            Environment.isDevelopment = true
        }
        DeviceProfile.setLandscapeOnly(false)
        requireActivity().window.setBackgroundDrawable(null)
        val launchError = YoHost.launchError
        if (launchError != null) {
            showLaunchError(launchError)
            return view
        }
        if (RsSystemContext.isRsLibLoadError) {
            ResourceErrorDialog.create(requireActivity(), "rslib").show()
            Log.severe(RuntimeException("Rslib load error reported"))
            return view
        }
        val missingResource = RsSystemContext.missingResource
        if (missingResource != null) {
            ResourceErrorDialog.create(requireActivity(), missingResource).show()
            Log.severe(RuntimeException("Resource NOT found dialog shown"))
            return view
        }
        val count = createCount + 1
        createCount = count
        if (count > 1) {
            Logger.error("MainFragment.onCreate() called more than 1 time, count=$count")
        }
        progressView = view.findViewById(R.id.progress_view)
        helpController = HelpController(this)
        if (ServerHost.store != Store.HUAWEI) {
            widgetController = WidgetController(this)
        }
        overflowMenuController = OverflowMenuController(this)
        shareController = ShareController(this)
        fiveStarDialogController = FiveStarDialogController(this)
        if (ServerHost.store != Store.HUAWEI) {
            googleServicesController = GoogleServicesController(this)
        }
        if (ServerHost.isAlarmEnabled()) {
            alarmController = AlarmController(this)
        }
        statisticsController = StatisticsController()
        exitAdController = ExitAdController(this)
        testController = TestController(this)
        permissionUiController = PermissionUiController(this)
        activityResultController = ActivityResultController()
        // Each request code maps to one listener. Codes 20 and the once-style launches are handled
        // elsewhere.
        activityResultController.addListener(19, settingsResultListener)
        activityResultController.addListener(21, locationPropertiesResultListener)
        activityResultController.addListener(22, skyEraserResultListener)
        activityResultController.addListener(23, subscriptionResultListener)
        activityResultController.addListener(24, pickPhotoResultListener)
        activityResultController.addListener(26, takePhotoResultListener)
        activityResultController.addListener(27, nativeWindowResultListener)
        if (ServerHost.store == Store.HUAWEI || !MpLogger.rd || ServerHost.isAmazonStore()) {
            updateController = UpdateController(this)
        }
        landscapeOrganizerController = LandscapeOrganizerController(this)
        landscapeCardController = LandscapeCardController(landscapeOrganizerController)
        landscapeCardController.attach(landscapeOrganizerController)
        if (savedInstanceState != null) {
            landscapeOrganizerController.onRestore()
        }
        val layout = view.findViewById<RelativeLayout>(R.id.main_content)
        mainContentLayout = layout
        // Done before the window exists, so while the app is not ready the intent is only stored
        // in pendingIntent.
        if (firstCreate) {
            handleIntent(intent)
        }
        val input = MainActivityInput()
        try {
            input.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Translator.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        win = MainWindow(this, view)
        win.setContentLayout(layout)
        win.input = input
        win.onGlReady.add(onWinGlReady)
        win.onAppReady.add(onWinAppReady)
        win.handleIntent(intent)
        win.create()
        val initTask = checkNotNull(win.initTask)
        initTask.start()
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onActivityEvent.addListener(activityEventListener)
        }
        orientation = requireContext().resources.configuration.orientation
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        hideSystemUiTimer = Timer(5000L, 1)
        hideSystemUiTimer.onTick.addListener(hideSystemUiTimerListener)
        backStackController = BackStackController(win)
        val locationId = input.locationId
        if (locationId != null) {
            backStackController.selectLocation(locationId)
        }
        if (WindowUtil.isEdgeToEdge(requireContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireActivity().window.isNavigationBarContrastEnforced = false
            }
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                windowInsets = insets
                applyWindowInsets()
                insets
            }
        }
        val endTime = ThreadAssert.now()
        if (debug) {
            log("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
        return view
    }

    /**
     * Clears lock screen display before marking the fragment disposed.
     */
    override fun onDestroy() {
        val activity = requireActivity()
        if (activity is MainActivity) {
            if (activity.isShowingOnLockScreen()) {
                activity.clearShowOnLockScreen()
            }
        }
        YoModel.ad.consentController
        setDisposed(true)
        if (debug) {
            log("MainFragment.onDestroy()")
        }
        super.onDestroy()
    }

    /**
     * Marks the fragment disposed first, so posted work that checks isDisposed stops. Then it
     * unhooks window callbacks and disposes controllers. GL view listeners are removed only when
     * GL is ready, and scene listeners only when attachListeners ran, after the window thread is
     * set to disposing.
     */
    override fun onDestroyView() {
        setDisposed(true)
        if (debug) {
            log("MainFragment.onDestroyView()")
        }
        win.onGlReady.remove(onWinGlReady)
        win.onAppReady.remove(onWinAppReady)
        LaunchStats.setDestroyTime(TimeUtils.now())
        helpController.dispose()
        widgetController = null
        win.guideController.dispose()
        popupController?.dispose()
        popupController = null
        hideSystemUiTimer.onTick.removeListener(hideSystemUiTimerListener)
        overflowMenuController.dispose()
        shareController.dispose()
        fiveStarDialogController.dispose()
        googleServicesController?.dispose()
        googleServicesController = null
        alarmController?.dispose()
        permissionUiController.dispose()
        activityResultController.dispose()
        statisticsController.dispose()
        if (isAppReady) {
            fpsViewController.dispose()
        }
        exitAdController.dispose()
        subscriptionController?.dispose()
        subscriptionController = null
        updateController?.dispose()
        updateController = null
        if (isAppReady) {
            YoModel.options.onChange.removeListener(optionsListener)
        }
        if (MpLogger.rd) {
            val task = FilePurgeManager.runningFileTasks
            task.onStartSignal.remove(fileTasksStartCallback)
            task.onFinishSignal.removeListener(fileTasksFinishListener)
        }
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onActivityEvent.removeListener(activityEventListener)
        }
        if (win.isGlReady()) {
            val screen = win.screen
            val glView = screen.glView
            val group = requireView().findViewById<RelativeLayout>(R.id.main_content)
            glView.onTouch.removeListener(touchListener)
            glView.setOnKeyListener(null)
            group.removeView(glView)
            if (listenersAttached) {
                win.threadController.setDisposing(true)
                val location = win.model.location
                updateCurrentLocation(checkNotNull(location.info))
                location.onChange.removeListener(locationChangeListener)
                screen.stage.content.touchArea.onTap.removeListener(cameraTapListener)
            }
        }
        win.dispose()
        val task = loadTask
        if (task != null) {
            if (task.isRunning) {
                task.cancel()
            }
            loadTask = null
        }
        cancelValidateOngoingNotificationTask()
        backStackController.dispose()
        landscapeOrganizerController.dispose()
        super.onDestroyView()
    }

    /**
     * Child windows leave the application unpaused. Only a pause with no child window counts as an
     * application pause. The HTTP cache is flushed after the app is ready.
     */
    override fun onPause() {
        super.onPause()
        if (debug) {
            log("MainFragment.onPause()")
        }
        setPaused(true)
        resumed = false
        if (this::win.isInitialized) {
            win.onPause()
            if (isAppReady) {
                alarmController?.onPause()
                if (childWindowCount == 0) {
                    onApplicationPause()
                }
                flushHttpCache()
                return
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!permissionUiController.isRequested(requestCode)) {
            return
        }
        permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The application resume check runs before the closing decrement. So returning from one native
     * activity (count 1) skips the application resume and only lowers the count to 0. System UI is
     * reapplied on every resume.
     */
    override fun onResume() {
        if (debug) {
            log("MainFragment.onResume(), childWindowCount=$childWindowCount, isChildWindowClosing=$isChildWindowClosing")
        }
        super.onResume()
        setPaused(false)
        if (childWindowCount == 0) {
            win.onApplicationResume()
        }
        if (isChildWindowClosing) {
            isChildWindowClosing = false
            childWindowCount--
        }
        updateSystemUi()
        if (this::win.isInitialized) {
            win.onResume()
            if (isAppReady) {
                onResumeAfterAppReady()
            }
            if (shareRefreshPending) {
                shareRefreshPending = false
                shareController.share()
            }
            updateController?.onResume()
        }
    }

    /**
     * Only the camera URI is saved, and it is written only while a capture is pending.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val uri = lastTakePictureUri
        if (uri != null) {
            outState.putString("param_last_take_picture_uri", uri)
        }
    }

    /**
     * Registers the alarm listener and marks the main window visible before anything else. The
     * remote flag that requests radar loading is read only once YoHost is ready and the fragment
     * is still alive.
     */
    override fun onStart() {
        if (ServerHost.isAlarmEnabled()) {
            val alarmEvents = YoHost.alarmEvents
            alarmEvents.onAlarmStarted.addListener(alarmListener)
            alarmEvents.isMainWindowVisible = true
        }
        val startTime = System.currentTimeMillis()
        super.onStart()
        started = true
        updateActivitySession()
        if (isAppReady) {
            onStartAfterAppReady()
        }
        win.onStart()
        YoHost.whenReady(object : RsRunnable {
            override fun run() {
                if (!isDisposed()) {
                    val model = YoModel
                    if (model.remoteConfig.getBoolean("radar_load_caps_on_main_window_open")) {
                        model.radar.requestLoadTask().startOrContinue()
                    }
                }
            }
        })
        val endTime = System.currentTimeMillis()
        if (debug) {
            log("MainFragment.onStart(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Records the stop time that updateActivitySession compares against. A pending alarm is
     * dropped here, so only alarms arriving while started are replayed.
     */
    override fun onStop() {
        LaunchStats.setStopTime(TimeUtils.now())
        if (ServerHost.isAlarmEnabled()) {
            val alarmEvents = YoHost.alarmEvents
            alarmEvents.isMainWindowVisible = false
            alarmEvents.onAlarmStarted.removeListener(alarmListener)
        }
        pendingAlarm = null
        if (debug) {
            log("MainFragment.onStop()")
        }
        started = false
        if (isAppReady) {
            onStopAfterAppReady()
        }
        if (this::win.isInitialized) {
            win.onStop()
        }
        alarmController?.onStop()
        super.onStop()
    }

    /**
     * Schedules the delayed ongoing-notification check each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startValidateOngoingNotificationTask()
    }

    /**
     * Requires a search fragment to be present. A result with a location id updates the back stack
     * with its home flag before the window refreshes.
     */
    fun onLocationSearchResult(result: LocationSearchResult) {
        val fragment = checkNotNull(findLocationSearchFragment())
        fragment.viewModel.handleResult(result)
        val locationId = result.locationId
        val isHome = result.isHome
        if (locationId != null) {
            backStackController.onLocationSelected(locationId, isHome)
        }
        win.updateAfterSettings()
    }

    /**
     * Uses request code 3, separate from the location requests.
     */
    fun requestStoragePermission(callback: PermissionCallback) {
        permissionUiController.request(3, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), callback)
    }

    /**
     * Full screen means edge-to-edge with the HUD hidden. Both updateSystemUi and
     * applyWindowInsets depend on it.
     */
    fun isFullScreen(): Boolean {
        return isEdgeToEdge() && !UiOptions.hud.isVisible()
    }

    fun updateCurrentLocation(value: LocationInfo) {
        ThreadAssert.main.assertThread()
        currentLocation = value
    }

    fun isEdgeToEdge(): Boolean {
        return WindowUtil.isEdgeToEdge(requireContext())
    }

    fun share() {
        shareController.share()
    }

    fun requireCurrentLocation(): LocationInfo {
        ThreadAssert.main.assertThread()
        return checkNotNull(currentLocation)
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
        progressView.setText(Translator.get("Please wait..."))
    }

    /**
     * Before app-ready this returns false so the host handles back. The back press then goes, in
     * order, to the alarm UI, test panel, landscape editor, search, organizer fragment and
     * organizer controller. Whatever is left asks the window and then falls to exitOrShowExitAd.
     * After app-ready it always returns true.
     */
    override fun onBackPressed(): Boolean {
        if (debug) {
            log("MainFragment.onBackPressed()")
        }
        if (!isAppReady) {
            return false
        }
        val alarmController = alarmController
        if (alarmController != null && alarmController.onBackPressed()) {
            return true
        }
        val testFragment = childFragmentManager.findFragmentById(R.id.test_fragment_container)
        if (testFragment != null && testFragment.isVisible) {
            testController.toggle()
            return true
        }
        val editFragment = childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as? LandscapeEditFragment
        if (editFragment != null && editFragment.onBackPressed()) {
            return true
        }
        val searchFragment = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return true
        }
        val fragmentManager = childFragmentManager
        val organizerFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizerFragment != null && organizerFragment is OrganizerFragment) {
            fragmentManager.popBackStack()
            return true
        }
        if (landscapeOrganizerController.onBackPressed()) {
            return true
        }
        win.requestExit { isExitHandled: Boolean ->
            if (!isExitHandled) {
                exitOrShowExitAd()
            }
        }
        return true
    }

    /**
     * Holds an activity result received before app-ready for replay in afterAppReady.
     */
    inner class AppReadyResult(val requestCode: Int, val resultCode: Int, val intent: Intent?)

    companion object {
        /**
         * When true, lifecycle steps and timings are logged.
         */
        @JvmField
        var debug = false
    }
}
