package i18n

import android.text.TextUtils
import android.view.View
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import platform.Platform
import java.io.FileNotFoundException
import java.util.Locale

/**
 * Texts are keyed by their English wording. Another language's texts come from the app's asset
 * "i18n/<language>.json" (key to text); a key it lacks is shown in English.
 */
object I18n {
    private const val DEFAULT_LANGUAGE = "en"

    private var language: String? = null

    private var texts: Map<String, String> = emptyMap()

    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * The text for [key] in the current language, null where that language has none.
     */
    fun find(key: String): String? {
        val language = Locale.getDefault().language
        if (language == DEFAULT_LANGUAGE) return key
        return load(language)[key]
    }

    fun translate(key: String): String = find(key) ?: key

    fun get(key: String): String = translate(key)

    /**
     * Translates [pattern], then puts args[i] in place of each "{i}".
     */
    fun format(pattern: String, vararg args: Any?): String {
        var text = translate(pattern)
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    @Synchronized
    private fun load(language: String): Map<String, String> {
        if (language == this.language) return texts
        this.language = language
        texts = try {
            val text = Platform.getAppContext().assets.open("i18n/$language.json").use { it.readBytes().decodeToString() }
            (Json.parseToJsonElement(text) as JsonObject).mapValues { (it.value as JsonPrimitive).content }
        } catch (e: FileNotFoundException) {
            emptyMap()
        }
        return texts
    }
}
