package i18n

/**
 * Texts are written in English, the app's only language, so a text is its own translation.
 */
object I18n {
    fun translate(text: String): String = text
}
