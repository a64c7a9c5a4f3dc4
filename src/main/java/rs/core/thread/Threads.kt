/*
 * The main thread's controller, made on first use and then shared.
 */
package rs.core.thread

import android.os.Looper

object Threads {
    val main: ThreadController by lazy { ThreadController(Looper.getMainLooper()) }
}
