package yo.lib.mp.model

/**
 * Settings kept by the model outside the options JSON.
 */
class YoSettings {

    private val values = HashMap<String, Any>()

    fun getBoolean(key: String, default: Boolean): Boolean = values[key] as? Boolean ?: default

    fun setBoolean(key: String, value: Boolean) {
        values[key] = value
    }
}
