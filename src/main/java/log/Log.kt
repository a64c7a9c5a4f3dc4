package log

import rs.core.MpLogger

/**
 * Error reports with key/values: each report is logged with the keys set so far, which stay set
 * for the later ones, as a crash reporter keeps custom keys.
 */
object Log {
    private const val TAG = "Log"

    private val params = LinkedHashMap<String, Any?>()

    fun setParam(key: String, value: Any?) {
        synchronized(params) { params[key] = value }
    }

    fun setString(key: String, value: Any?) = setParam(key, value)

    fun setInt(key: String, value: Any?) = setParam(key, value)

    fun setFloat(key: String, value: Any?) = setParam(key, value)

    fun putString(key: String, value: Any?) = setParam(key, value)

    fun putInt(key: String, value: Any?) = setParam(key, value)

    fun putBoolean(key: String, value: Any?) = setParam(key, value)

    fun setCustomKey(key: String, value: Any?) = setParam(key, value)

    fun error(t: Throwable) {
        val text = synchronized(params) { if (params.isEmpty()) t.toString() else "$t, params=$params" }
        MpLogger.write(android.util.Log.ERROR, TAG, text, t)
    }

    fun severe(t: Throwable) = error(t)

    fun logError(t: Throwable) = error(t)
}
