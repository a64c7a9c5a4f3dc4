/*
 * Forwards error and tagged info messages to rs.core logging.
 */
package rslib

import rs.core.MpLogger
import rs.core.p

object Logger {
    fun error(message: String) = MpLogger.write(android.util.Log.ERROR, "rslib", message)

    fun info(tag: String, message: String) = p(tag, message)
}
