/*
 * Gives access to thread controllers and the clock: the main thread's controller, and one
 * controller per other looper thread, made on first request and reused by later calls.
 */
package platform

import android.os.Looper
import rs.core.thread.ThreadController
import rs.core.thread.Threads
import java.util.Locale

object ThreadAssert {
    private val controllers = HashMap<Looper, ThreadController>()

    val main: ThreadController
        get() = Threads.main

    fun main(): ThreadController = Threads.main

    fun mainThread(): ThreadController = Threads.main

    /**
     * The controller of the calling thread's looper, or null on a thread without one.
     */
    fun currentController(): ThreadController? {
        val looper = Looper.myLooper() ?: return null
        if (looper === Looper.getMainLooper()) return Threads.main
        // Any looper thread may ask, so the map is read and filled under its lock; entries are
        // never removed.
        return synchronized(controllers) { controllers.getOrPut(looper) { ThreadController(looper) } }
    }

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun getTimeMillis(): Long = System.currentTimeMillis()

    fun now(): Long = System.currentTimeMillis()

    /**
     * Locale.US keeps the decimal point a dot on every device, e.g. "%.1f" of 2.5f gives "2.5".
     */
    fun format(value: Float, pattern: String): String = String.format(Locale.US, pattern, value)
}
