/*
 * Logs a message and its details as one IllegalStateException.
 */
package base

import log.Log

object ErrorReporter {
    fun report(message: String, details: String) {
        Log.error(IllegalStateException("$message: $details"))
    }
}
