package ongoing

/**
 * Whether the ongoing notification is on screen; the notification service keeps it.
 */
object OngoingNotificationState {
    @Volatile
    var isShown = false
}
