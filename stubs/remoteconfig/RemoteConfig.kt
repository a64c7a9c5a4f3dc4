// Stands in for the remote config service (Firebase Remote Config): it holds no values, so every
// key answers "no value" (null, false, 0) and the callers use their defaults.
package remoteconfig

class RemoteConfig {
    fun getString(key: String): String? = null

    fun getBoolean(key: String): Boolean = false

    fun getLongParameter(key: String): Long = 0L

    fun isMandatoryUpdateRequired(): Boolean = false
}
