package yo.host.service

object OngoingNotificationService {
    /**
     * Logs the ongoing notification's checks.
     */
    @JvmField
    var debug = false
}
