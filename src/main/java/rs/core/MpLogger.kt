/*
 * Writes lines to the Android log and keeps the latest thousand in memory so they can be read
 * back. The top-level functions are shorthands that log at debug or error level, under the "rs"
 * tag or a given one.
 */
package rs.core

object MpLogger {
    /**
     * The debug-build flag.
     */
    @JvmField
    var rd = false

    private const val MAX_LINES = 1000

    private val lines = ArrayDeque<String>()

    fun write(level: Int, tag: String, message: String, t: Throwable? = null) {
        val text = if (t == null) message else message + "\n" + android.util.Log.getStackTraceString(t)
        android.util.Log.println(level, tag, text)
        // Locked so that writes from different threads don't corrupt the buffer; a write past 1000
        // lines drops the oldest, so it holds at most 1000.
        synchronized(lines) {
            lines.addLast("$tag: $text")
            if (lines.size > MAX_LINES) lines.removeFirst()
        }
    }

    /**
     * The latest lines written, oldest first, for a host that prints the app's log.
     */
    fun recentLines(): List<String> = synchronized(lines) { lines.toList() }
}

private const val TAG = "rs"

fun p(message: String) = MpLogger.write(android.util.Log.DEBUG, TAG, message)

fun p(tag: String, message: String) = MpLogger.write(android.util.Log.DEBUG, tag, message)

fun log(message: String) = p(message)

fun log(tag: String, message: String) = p(tag, message)

fun mpLog(message: String) = p(message)

fun logMessage(message: String) = p(message)

fun logWithTag(tag: String, message: String) = p(tag, message)

fun printLog(message: String) = p(message)

fun printLog(tag: String, message: String) = p(tag, message)

fun severe(message: String) = MpLogger.write(android.util.Log.ERROR, TAG, message)

/**
 * Logs the throwable's text as the message and appends its stack trace.
 */
fun severe(t: Throwable) = MpLogger.write(android.util.Log.ERROR, TAG, t.toString(), t)
