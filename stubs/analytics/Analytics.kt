/*
 * Stands in for the analytics service: each event is written to the app's log.
 */
package analytics

import rs.core.p

object Analytics {
    fun logEvent(name: String, params: Map<String, Any?>? = null) = p("Analytics", "$name $params")
}
