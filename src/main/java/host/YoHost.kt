package host

import alarm.AlarmEvents
import common.RsRunnable
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationModel

/**
 * The app around the model: what the platform gives it and tells it.
 */
object YoHost {
    val instance: YoHost
        get() = this

    val model: YoModel
        get() = YoModel

    val locationModel = LocationModel(YoModel.locationManager)

    /**
     * Set while the location permission is asked for the ongoing notification.
     */
    var isOngoingNotificationPermissionRequest = false

    val reviewManagerFactory = ReviewManagerFactory()

    /**
     * Why the app could not start, null when it could.
     */
    var launchError: Exception? = null

    val alarmEvents = AlarmEvents()

    private var isLoaded = false

    /**
     * Runs [runnable] once the model is loaded; the first call loads it, on the main thread: the
     * options are read, the landscape of the day and billing start.
     */
    fun whenReady(runnable: RsRunnable) {
        if (!isLoaded) {
            isLoaded = true
            YoOptions.load()
            YoModel.afterLoad()
            YoModel.billingController?.start()
        }
        runnable.run()
    }
}
