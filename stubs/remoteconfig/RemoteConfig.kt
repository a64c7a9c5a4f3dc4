// Stands in for the remote config service (Firebase Remote Config): it holds no values, so every
// key answers "no value" (null, false, 0) and the callers use their defaults. A run may hand it a
// value as the JVM property "remoteconfig.<key>", as the service's console would.
package remoteconfig

class RemoteConfig {
    fun getString(key: String): String? = System.getProperty("remoteconfig.$key")

    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    fun getLongParameter(key: String): Long = getString(key)?.toLongOrNull() ?: 0L

    fun isMandatoryUpdateRequired(): Boolean = getBoolean("mandatory_update")
}
