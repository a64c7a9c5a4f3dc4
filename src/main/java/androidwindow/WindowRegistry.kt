package androidwindow

import androidx.fragment.app.Fragment

/**
 * The fragments that show an app window. Nothing in this app looks a window up, so none is kept.
 */
object WindowRegistry {
    fun attach(fragment: Fragment) {
    }
}
