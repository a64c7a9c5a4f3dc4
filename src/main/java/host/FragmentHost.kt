package host

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import permission.PermissionCallback

/**
 * Binds the UI drawn in [androidView] to the Android fragment that shows it: the UI asks the host
 * to launch, to request permissions and to close.
 */
open class FragmentHost(val activity: Activity, val androidView: View, val name: String) {
    var fragment: Fragment? = null
        private set
    val controller = Controller()
    private var disposed = false

    fun attachFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun isDisposed(): Boolean = disposed

    open fun launchIntent(requestCode: Int) {
    }

    open fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
    }

    open fun closeFragment() {
    }

    open fun onDetach() {
        disposed = true
        fragment = null
    }

    inner class Controller {
        fun invalidate() {
            androidView.invalidate()
        }
    }
}
