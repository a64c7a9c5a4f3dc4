package yo.lib.mp.model

import android.content.Context
import platform.Platform

/**
 * Settings kept by the model outside the options JSON, in the app's stored preferences.
 */
class YoSettings {
    private val preferences
        get() = Platform.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
