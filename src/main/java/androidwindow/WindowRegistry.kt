package androidwindow

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The fragments that show an app window, each from attach until it is destroyed.
 */
object WindowRegistry {
    private val fragments = ArrayList<Fragment>()

    fun attach(fragment: Fragment) {
        if (fragments.contains(fragment)) return
        fragments.add(fragment)
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                fragments.remove(fragment)
            }
        })
    }
}
