package searchui

/**
 * [duration] is in milliseconds.
 */
class ToastRequest(val text: String, val duration: Int)
