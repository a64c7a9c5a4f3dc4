/*
 * Ties a FragmentHost to a MainFragment. The constructor attaches the fragment and hooks
 * orientation changes to the controller. Each override casts the host's fragment to MainFragment
 * and forwards intent launches, permission requests and closing to it. The listener is removed
 * before the base detach runs.
 */
package app.main

import android.view.View
import host.FragmentHost
import permission.PermissionCallback

/**
 * [FragmentHost] bound to a [MainFragment].
 */
class MainFragmentHost(fragment: MainFragment, androidView: View) : FragmentHost(fragment.requireActivity(), androidView, "app") {
    private val orientationCallback: () -> Unit = { controller.invalidate() }

    init {
        attachFragment(fragment)
        // Registered once per host and removed in onDetach; each orientation change invalidates
        // the controller.
        fragment.onOrientationChange.add(orientationCallback)
    }

    override fun launchIntent(requestCode: Int) {
        (fragment as MainFragment).openCardForResult(requestCode)
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        (fragment as MainFragment).requestPermissions(permissions, callback)
    }

    override fun closeFragment() {
        // Closing does nothing once the host is disposed. Otherwise it goes to the default
        // location search.
        if (isDisposed()) return
        (fragment as MainFragment).openLocationSearchDefault()
    }

    override fun onDetach() {
        (fragment as MainFragment).onOrientationChange.removeListener(orientationCallback)
        super.onDetach()
    }
}
