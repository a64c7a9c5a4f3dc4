package host

import alarm.AlarmEvents
import common.RsRunnable
import rslib.ReviewManagerFactory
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

    /**
     * Runs [runnable] once the model is loaded: the options are read at once where they were not.
     */
    fun whenReady(runnable: RsRunnable) {
        YoOptions.load()
        runnable.run()
    }
}
