// Stands in for the remote config service (Firebase Remote Config): it holds no values, so every
// key answers "no value" (null, false, 0) and the callers use their defaults. Only a test's own
// call to setValue gives a key a value, as a fetch would.
package remoteconfig

class RemoteConfig {
    private val values = HashMap<String, Any>()

    fun getString(key: String): String? = values[key] as String?

    fun getBoolean(key: String): Boolean = values[key] == true

    fun getLongParameter(key: String): Long = values[key] as Long? ?: 0L

    fun isMandatoryUpdateRequired(): Boolean = getBoolean("mandatory_update")

    /**
     * For tests: the service delivers [value] for [key]; null takes it back.
     */
    fun setValue(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }
}
