package context

import java.util.Locale

/**
 * The folklore the landscape's characters come from, by language; the default one has Baba Yaga,
 * Zmey Gorynych and Ded Moroz.
 */
data class Culture(val language: String) {
    companion object {
        fun defaultCulture(): Culture = Culture("ru")

        fun current(): Culture = Culture(Locale.getDefault().language)
    }
}
