/*
 * Lets the user share either a screenshot of the current weather scene or the current picture
 * landscape, by building Android share intents and handing them to the fragment's intent launcher.
 * share() either offers a chooser dialog or goes straight to a screenshot. A screenshot share runs
 * a composite task that, in parallel, renders and exports the image, builds a forecast text on the
 * controller thread and, for some landscapes, fetches a short dynamic link. A cancelable progress
 * dialog, the sharing flag and the task field hold the state between start and finish. reportError
 * is the single place where that state is reset, whether the share succeeded, failed or was
 * cancelled.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import build.AppBuild
import build.DistributionSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import platform.Platform
import files.LandscapeFiles
import host.YoHost as Host
import i18n.DateNames
import i18n.I18n
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ui.ActivityResultController as IntentLauncher
import model.MomentModel
import rs.core.MpLogger
import rs.core.RsError
import rs.core.event.EventListener
import rs.core.p
import rs.core.severe
import rs.core.task.AsyncTask
import rs.core.task.CompositeTask
import rs.core.thread.Threads
import time.TimeUtils
import units.Units
import platform.ThreadAssert
import weather.WeatherText
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.window.ExportScreenshotFileTask

/**
 * Holds a reference to the fragment and reaches its controller, renderer, resources and intent
 * launcher on every call, so it must only be used while the fragment is attached.
 */
class ShareController(private val fragment: MainFragment) {
    /**
     * The running screenshot task, kept so that cancelling the progress dialog can cancel it.
     */
    private var task: AsyncTask? = null

    /**
     * Re-entry guard: set by beginSharing, cleared by reportError, checked by share().
     */
    private var sharing = false
    private var progressDialog: AlertDialog? = null
    private var closed = false

    // 1 - regular screenshot, 2 - square screenshot
    private var shareMode = 1

    /**
     * Export target shared by both screenshot paths; the finished task exposes the resulting URL
     * that goes into EXTRA_STREAM.
     */
    private val SCREENSHOT_URL = "cache://yowindow_screenshot.jpg"

    /**
     * Runs when ExportLocationScreenshotTask finishes; on a cancel it does nothing, because
     * onDialogCancelled has already reset the state.
     */
    private val taskListener = AsyncTask.OnFinishListener { event ->
        val task = event.task as ExportLocationScreenshotTask
        if (task.isCancelled) return@OnFinishListener
        // Called on success too, because it dismisses the dialog and clears sharing; it shows a
        // toast only when error is non-null.
        reportError(task.error)
        if (task.error != null) return@OnFinishListener
        val shareText = checkNotNull(task.textTask.shareText)
        val locationInfo = checkNotNull(fragment.controller.model.location.info)
        val name = locationInfo.name
        val text = I18n.translate("YoWindow Weather") + ": " + name
        // Falls back to the store download URL when no link task was added or the link lookup
        // failed.
        var freeUrl = StoreUtil.getShortDownloadFreeUrl()
        val linkTask = task.linkTask
        if (linkTask != null && linkTask.isSuccess) {
            freeUrl = checkNotNull(linkTask.url)
        }
        // Example: forecast text "Paris\n12°, Cloudy" becomes that text, a newline, then the
        // translated download line followed by the link.
        val fullText = shareText + "\n" + I18n.translate("Download YoWindow Weather") + " " + freeUrl
        startShareIntent(Uri.parse(checkNotNull(task.exportTask.url)), text, fullText)
    }

    /**
     * At most one progress dialog exists at a time; a second call while one is showing is ignored.
     */
    private fun showProgress() {
        if (progressDialog != null) return
        val builder = AlertDialog.Builder(requireActivity)
        builder.setMessage(I18n.translate("Please wait...")).setCancelable(true).setTitle("YoWindow")
        // Back or outside-tap cancels the share through onDialogCancelled.
        builder.setOnCancelListener { onDialogCancelled(it) }
        val dialog = builder.create()
        dialog.show()
        progressDialog = dialog
    }

    private fun reportError(e: RsError?) {
        dismissDialog()
        sharing = false
        if (e == null) return
        Toast.makeText(fragment.activity, I18n.translate("Error"), Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the chooser entries as key to translated label; the keys are what showShareChooser
     * branches on.
     */
    private fun buildShareOptions(): Map<String, String> {
        // LinkedHashMap keeps insertion order, so labels and keys line up by index in the chooser.
        val res = LinkedHashMap<String, String>()
        val orientation = fragment.resources.configuration.orientation
        // Square is offered only on a phone in portrait; for example, a portrait phone with a
        // picture landscape gets three entries: square, screenshot, file.
        if (Platform.isPhone() && orientation == Configuration.ORIENTATION_PORTRAIT) {
            res["square"] = I18n.translate("Square")
        }
        res["screenshot"] = I18n.translate("Screenshot")

        val mainInfo = fragment.controller.windowView.stage.scene.landscape.landscapeContext.mainInfo
        // Only picture landscapes can be shared as a landscape file.
        if (mainInfo.manifest.type == "picture") {
            res["file"] = I18n.translate("Landscape file")
        }
        return res
    }

    /**
     * requireActivity throws if the fragment is not attached to an activity.
     */
    private val requireActivity: Activity get() = fragment.requireActivity()

    private fun dismissDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Cancels the running task and resets the state without an error toast.
     */
    private fun onDialogCancelled(dialog: DialogInterface) {
        task?.cancel()
        reportError(null)
    }

    fun close() {
        closed = true
    }

    /**
     * Must run on the main thread; with only the screenshot option, the chooser is skipped and the
     * current shareMode is used.
     */
    fun share() {
        Threads.main.checkThread()
        if (sharing) {
            severe("Share requested while sharing, skipped")
            return
        }
        val options = buildShareOptions()
        if (options.size == 1) {
            startScreenshotTask()
            return
        }
        showShareChooser(options)
    }

    /**
     * Marks a share in progress and shows the progress dialog; reportError undoes both.
     */
    private fun beginSharing() {
        sharing = true
        showProgress()
    }

    /**
     * Captures orientation and the main landscape info when the dialog is built, so a choice uses
     * the state from when the chooser opened.
     */
    private fun showShareChooser(map: Map<String, String>) {
        val orientation = fragment.resources.configuration.orientation
        val mainInfo = fragment.controller.windowView.stage.scene.landscape.landscapeContext.mainInfo
        val id = checkNotNull(mainInfo.id)
        // Local or content-URL landscapes are exported to a file first; others are shared as a
        // link to the server copy.
        val isLocalOrContent = LandscapeInfo.isLocal(id) || LandscapeInfo.isContentUrl(id)
        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle(I18n.translate("Share"))
        // which indexes the values array, and the keys array has the same order, so names[which]
        // is the chosen key.
        builder.setItems(map.values.toTypedArray()) { _, which ->
            val names = map.keys.toTypedArray()
            val marker = names[which]
            if ("file" == marker) {
                if (isLocalOrContent) {
                    // Shows progress without setting sharing, so the share() guard does not block
                    // during a file export.
                    showProgress()
                    val task = createFileExportTask(mainInfo)
                    task.onFinishSignal.listen {
                        dismissDialog()
                        // No result intent means the export produced nothing, and the share
                        // silently ends.
                        val intent = task.resultIntent ?: return@listen
                        shareLandscapeFile(intent)
                    }
                    task.start()
                } else {
                    shareLandscapeFile(mainInfo)
                }
                return@setItems
            }
            if ("square" == marker) {
                shareMode = 1
                // Re-checks the portrait phone condition; if it no longer holds, the square choice
                // falls back to a regular screenshot.
                if (Platform.isPhone() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    shareMode = 2
                }
                startScreenshotTask()
                return@setItems
            }
            if ("screenshot" == marker) {
                shareMode = 1
                startScreenshotTask()
                return@setItems
            }
        }
        builder.show()
    }

    /**
     * Sends the exported JPEG as a stream together with subject and text, wrapped in a system
     * chooser.
     */
    private fun startShareIntent(url: Uri, subject: String, message: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_STREAM, url)
        intent.putExtra(Intent.EXTRA_TEXT, message)

        val wrapperList: List<Intent> = ArrayList(0)
        val chooser = Intent.createChooser(intent, I18n.translate("Share"))
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, wrapperList.toTypedArray())
        p("openSharingScreenshotIntent(), before native-window open")

        // Notifies the fragment before the system chooser covers it.
        fragment.onBeforeNativeWindowOpen()
        val launcher = fragment.intentLauncher
        // The one-shot listener fires only for this launch; args[0] is the success flag, and only
        // a true value reports completion.
        launcher.onResult.listenOnce(object : EventListener<IntentLauncher.Result> {
            override fun onEvent(value: IntentLauncher.Result) {
                val ok = value.args[0] as Boolean
                if (ok)
                    fragment.onShareComplete()
            }
        })
        launcher.launch(fragment, chooser)
    }

    /**
     * Passed to the exporter as its render callback; the share mode is applied, layout is
     * validated and one frame is drawn. The mode is then reset to 0 so normal rendering returns to
     * the regular layout.
     */
    private fun renderScreenshot() {
        val renderer = fragment.controller.renderer
        val root = renderer.root
        root.setShareMode(shareMode)
        root.validate()
        renderer.renderLoop.renderFrame()
        root.setShareMode(0)
    }

    /**
     * Launches an already built file-share intent; the checks require a picture landscape whose id
     * does not start with "http".
     */
    private fun shareLandscapeFile(intent: Intent) {
        ThreadAssert.main.assertThread()
        val mainInfo = fragment.controller.windowView.stage.scene.landscape.landscapeContext.mainInfo
        check(mainInfo.manifest.type == "picture") { "Not a picture" }
        val id = checkNotNull(mainInfo.id)
        check(!id.startsWith("http")) { "Do not share remote landscapes as a file anymore" }
        val launcher = fragment.intentLauncher
        launcher.onResult.listenOnce(object : EventListener<IntentLauncher.Result> {
            override fun onEvent(value: IntentLauncher.Result) {
                val ok = value.args[0] as Boolean
                if (ok)
                    fragment.onShareComplete()
            }
        })
        launcher.launch(fragment, intent)
    }

    /**
     * Shares a text and HTML message that points to the landscape file on the landscape server
     * instead of attaching the file.
     */
    private fun shareLandscapeFile(info: LandscapeInfo) {
        ThreadAssert.main.assertThread()
        var subject = I18n.translate("YoWindow Weather") + " | " + I18n.translate("Landscape")
        val name = info.manifest.name
        if (name != null) {
            subject = "$subject | $name"
        }
        val id = checkNotNull(info.id)
        // The file URL is the server base URL, the short id and "landscape.yla"; for example
        // base/abc/landscape.yla.
        val shortId = LandscapeServer.getShortId(id)
        val fileUrl = LandscapeServer.getLandscapeBaseUrl() + "/" + shortId + "/landscape.yla"
        val text = I18n.translate("YoWindow Weather app required to open the landscape.") + "\n" +
            I18n.translate("Download YoWindow Weather") + " https://links.example/download\n" +
            I18n.translate("Landscape file") + " " + fileUrl + "\n        \n"
        // trimIndent drops the blank first and last lines and the common indent, leaving four
        // lines: the notice, the download link, a break and the file link.
        val html = ("\n            " + I18n.translate("YoWindow Weather app required to open the landscape.") +
            "\n            <br/><a href=\"https://links.example/download\">" + I18n.translate("Download YoWindow Weather") +
            "</a>\n            <br/>\n            <br/><a href=\"" + fileUrl + "\">" + I18n.translate("Landscape file") +
            "</a>\n            ").trimIndent()
        val title = I18n.translate("Share")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html)
        // The intent carries both plain text and HTML extras; its type is HTML, the text its fallback.
        intent.type = "text/html"
        // NEW_TASK lets the target activity start in its own task.
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        val launcher = fragment.intentLauncher
        launcher.onResult.listenOnce(object : EventListener<IntentLauncher.Result> {
            override fun onEvent(value: IntentLauncher.Result) {
                val ok = value.args[0] as Boolean
                if (ok)
                    fragment.onShareComplete()
            }
        })
        val chooser = Intent.createChooser(intent, title)
        launcher.launch(fragment, chooser)
    }

    /**
     * beginSharing runs first so the dialog is showing before the task can finish.
     */
    private fun startScreenshotTask() {
        beginSharing()
        val locationManager = Host.instance.model.locationManager
        val locationId = locationManager.selectedId
        // The landscape comes from the selected location, not from the scene, and must exist in
        // the collection or checkNotNull throws.
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
        val info = checkNotNull(LandscapeInfoCollection.getOrNull(landscapeId))
        // The constructor already creates the export task with the current shareMode, so shareMode
        // must be set before this call.
        val task = ExportLocationScreenshotTask(info)
        task.onFinishCallback = taskListener
        task.start()
        this.task = task
    }

    /**
     * Exports a screenshot and shares it with a caller-supplied subject and message, skipping the
     * forecast text and link steps.
     */
    fun exportScreenshotAndShare(subject: String, message: String) {
        val task = fragment.controller.screenshotExporter.createExportTask(SCREENSHOT_URL, shareMode, this::renderScreenshot)
        task.setForSharing(true)
        // Same finish handling as taskListener: ignore a cancel, reset state, and share only when
        // there is no error.
        task.onFinishCallback = AsyncTask.OnFinishListener { event ->
            val exportTask = event.task as ExportScreenshotFileTask
            if (exportTask.isCancelled) return@OnFinishListener
            reportError(exportTask.error)
            if (exportTask.error != null) return@OnFinishListener
            startShareIntent(Uri.parse(checkNotNull(exportTask.url)), subject, message)
        }
        beginSharing()
        task.start()
    }

    /**
     * Wraps the short dynamic link request as an AsyncTask whose url is set on success.
     */
    inner class DynamicLinkTask(private val landscapeInfo: LandscapeInfo) : AsyncTask() {
        private val landscapeId: String = checkNotNull(landscapeInfo.id)
        /**
         * The link request is created in the constructor; doStart only attaches the completion
         * listener.
         */
        private val lookupTask: Task<ShortDynamicLink> = createShortLink(landscapeId)
        var url: String? = null

        override fun doStart() {
            // The listener is registered with the activity, so it is removed when that activity
            // stops.
            lookupTask.addOnCompleteListener(requireActivity, OnCompleteListener { task ->
                if (isCancelled) {
                    return@OnCompleteListener
                }
                // A failed lookup ends this task with an error; taskListener then uses the store
                // URL because isSuccess is false.
                if (!task.isSuccessful) {
                    errorFinish(RsError("error", I18n.translate("Error")))
                    return@OnCompleteListener
                }
                val shortLink = task.result?.shortLink
                if (MpLogger.rd) {
                    task.result?.previewLink
                }
                url = shortLink.toString()
                done()
            })
        }
    }

    /**
     * Groups text building, screenshot export and an optional link lookup into one CompositeTask
     * whose finish taskListener handles.
     */
    private inner class ExportLocationScreenshotTask(private val landscapeInfo: LandscapeInfo) : CompositeTask() {
        /**
         * Stays null when no link is requested; the setter is private so only doInit assigns it.
         */
        var linkTask: DynamicLinkTask? = null
            private set
        val textTask = ShareTextTask()
        val exportTask: ExportScreenshotFileTask

        inner class ShareTextTask : AsyncTask() {
            var shareText: String? = null
                private set

            /**
             * Text is built on the controller thread, and done() is called back on the main
             * thread; the isCancelled check at each hop stops a cancelled task from finishing.
             */
            override fun doStart() {
                val controller = fragment.controller
                controller.thread.post { computeShareText(controller) }
            }

            private fun computeShareText(controller: MainWindow) {
                if (isCancelled) return
                shareText = buildForecastText(controller.model.momentModel)
                Threads.main.post { finishTextTask() }
            }

            private fun finishTextTask() {
                if (isCancelled) return
                done()
            }

            /**
             * For a live moment the title is only the location. Otherwise it is prefixed with
             * today, tomorrow, a weekday and date inside the forecast interval, or just a date.
             * The loaded weather is added below it.
             */
            private fun buildForecastText(momentModel: MomentModel): String {
                val moment = momentModel.moment
                val location = momentModel.location
                var text: String = location.info.formatTitle()
                if (!moment.isLive) {
                    if (moment.isToday) {
                        text = I18n.format("Today in {0} (forecast)", text)
                    } else if (moment.isTomorrow) {
                        text = I18n.format("Tomorrow in {0} (forecast)", text)
                    } else {
                        val localTime = moment.localTime
                        val gmt = moment.time
                        // The month index comes from local time, so the date matches the
                        // location's calendar day.
                        val month = DateNames.getMonthNames()[TimeUtils.getMonth(localTime)]
                        val day = TimeUtils.getDayOfMonth(localTime)
                        val dateText = "$month $day"
                        val forecastInterval = location.weather.forecast.interval
                        text = if (forecastInterval != null && forecastInterval.contains(gmt)) {
                            // getDayOfWeek is 1-based here, hence the minus one; for example 1
                            // maps to the first weekday name.
                            val dayName = DateNames.getWeekdayNames()[TimeUtils.getDayOfWeek(localTime) - 1]
                            I18n.format("Weather forecast for {0} in {1}", "$dayName ($dateText)", text)
                        } else {
                            "$text, $dateText"
                        }
                    }
                }
                val weather = momentModel.weather
                // Without loaded weather only the title line is shared.
                if (!weather.isLoaded) {
                    return text
                }
                val temperature = weather.temperature
                var temperatureText = ""
                if (temperature.isProvided()) {
                    temperatureText += Units.formatValue("temperature", temperature.value, true)
                }
                val weatherText = if (weather.sky.description.isProvided()) {
                    temperatureText + ", " + WeatherText.formatDescription(weather)
                } else {
                    temperatureText
                }
                // trimIndent reduces the block to "\n" plus weatherText, so for example "Paris"
                // becomes "Paris\n12°, Cloudy".
                return text + ("\n\n                " + weatherText + "\n                ").trimIndent()
            }
        }

        /**
         * Built eagerly so exportTask is non-null before doInit adds it.
         */
        init {
            exportTask = fragment.controller.screenshotExporter
                .createExportTask(SCREENSHOT_URL, shareMode, this@ShareController::renderScreenshot)
            exportTask.setForSharing(true)
        }

        /**
         * Text and export tasks are always added; the link task is skipped for that distribution
         * source and for ids that are neither remote nor native.
         */
        override fun doInit() {
            add(textTask)
            add(exportTask)

            // Dynamic links are not used in the Huawei build
            if (AppBuild.distributionSource == DistributionSource.HUAWEI) {
                return
            }

            val id = checkNotNull(landscapeInfo.id)
            if (LandscapeInfo.isRemote(id) || LandscapeInfo.isNative(id)) {
                val linkTask = DynamicLinkTask(landscapeInfo)
                // Added with an extra true flag, unlike the other two children.
                add(linkTask, true)
                this.linkTask = linkTask
            }
        }
    }

    companion object {
        /**
         * Wraps the landscape's content URI from the app file provider authority in a
         * LandscapeFiles intent.
         */
        fun buildFileIntent(context: Context, landscapeInfo: LandscapeInfo): Intent {
            val provider = "yo.app.fileprovider"
            return LandscapeFiles.createIntent(LandscapeFiles.getContentUri(context, landscapeInfo, provider))
        }

        /**
         * Looks up the landscape in a new main-scope coroutine; the returned Job lets the caller
         * cancel it.
         */
        fun launchLandscapeLoad(landscapeId: String): Job {
            return MainScope().launch {
                LandscapeInfoCollection.getOrNull(landscapeId)
            }
        }

        /**
         * Builds a short dynamic link whose deep link is the landscape id or, for native ids, the
         * server URL of its short id.
         */
        fun createShortLink(landscapeId: String): Task<ShortDynamicLink> {
            var id = landscapeId
            val prefix = "https://links.example"
            // Native ids are mapped to server URLs, for example base + "/" + shortId; remote ids
            // are used as they are.
            if (LandscapeInfo.isNative(id)) {
                val shortId = NativeLandscapeIds.findShortId(id)
                val host = LandscapeServer.getLandscapeBaseUrl()
                id = host + "/" + shortId
            }
            // The link carries Android and iOS parameters and asks for the SHORT suffix form.
            val androidParameters = DynamicLink.AndroidParameters.Builder().setMinimumVersion(844).build()
            val iosParameters = DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").build()
            return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(id))
                .setDomainUriPrefix(prefix)
                .setAndroidParameters(androidParameters)
                .setIosParameters(iosParameters)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
        }

        /**
         * Creates the task that exports a local or content landscape for file sharing; the caller
         * starts it and reads resultIntent.
         */
        fun createFileExportTask(landscapeInfo: LandscapeInfo): ExportFileTask {
            return ExportFileTask(landscapeInfo)
        }
    }
}
