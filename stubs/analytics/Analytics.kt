// Stands in for the analytics service (Firebase Analytics): events, actions and user properties
// become log lines.
package analytics

import rs.core.MpLogger

object Analytics {
    private const val TAG = "Analytics"

    fun logEvent(name: String, params: Map<String, Any?>? = null) {
        MpLogger.write(android.util.Log.INFO, TAG, if (params == null) name else "$name $params")
    }

    fun logAction(name: String, params: Map<String, Any?>) = logEvent(name, params)

    fun setUserProperty(name: String, value: String) {
        MpLogger.write(android.util.Log.INFO, TAG, "user property $name=$value")
    }
}
