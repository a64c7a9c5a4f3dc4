/*
 * Wraps the Play in-app update manager so that the caller gets a single result. startUpdate stores
 * the callback, asks for update info and launches the update flow through the fragment. The flow's
 * outcome arrives in onActivityResult, and failures before that point go straight to finish.
 * finish clears the callback before calling it, so each request is reported once, and dispose
 * drops the callback so late listeners stop. onResume separately resumes an immediate update that
 * is already in progress.
 */
package app.main

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.common.IntentSenderForResultStarter
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import rs.core.RsError
import rs.core.log
import yo.lib.mp.model.YoModelHelper

/**
 * Runs the store's in-app update. The update screen's result comes back as request code 18.
 */
class UpdateController(private val fragment: MainFragment) {
    private val manager = AppUpdateManagerFactory.create(fragment.requireContext())
    /**
     * Only one pending request is kept: a second startUpdate replaces it, and the earlier caller
     * gets no result.
     */
    private var callback: ((RsError?) -> Unit)? = null
    private var disposed = false

    /**
     * Launches the update screen through the fragment, so its result comes back to the fragment
     * with REQUEST_CODE.
     */
    private val starter = IntentSenderForResultStarter { intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options ->
        @Suppress("DEPRECATION")
        fragment.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options)
    }

    /**
     * [type] is AppUpdateType's: 0 flexible, 1 immediate. The callback gets an error when no update
     * can start or the user does not accept it.
     */
    fun startUpdate(type: Int, callback: (RsError?) -> Unit) {
        this.callback = callback
        // The listener is scoped to the activity. The disposed check covers a result that lands
        // after dispose.
        manager.appUpdateInfo.addOnCompleteListener(fragment.requireActivity()) { task ->
            if (disposed) {
                return@addOnCompleteListener
            }
            if (!task.isSuccessful) {
                finish(RsError("update", "Update info not available"))
                return@addOnCompleteListener
            }
            val info = task.result
            // startUpdateFlowForResult returns false when the requested type is not allowed. That,
            // or any state other than UPDATE_AVAILABLE, ends in an error.
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !manager.startUpdateFlowForResult(info, type, starter, REQUEST_CODE)
            ) {
                finish(RsError("update", "No update available"))
            }
        }
    }

    fun onActivityResult(resultCode: Int) {
        // Any result other than RESULT_OK, such as RESULT_CANCELED when the user backs out, is
        // reported as an error.
        finish(if (resultCode == Activity.RESULT_OK) null else RsError("update", "Update not accepted"))
    }

    /**
     * An immediate update the user left goes on when the app comes back.
     */
    fun onResume() {
        manager.appUpdateInfo.addOnSuccessListener(fragment.requireActivity()) { info ->
            if (!disposed && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, starter, REQUEST_CODE)
            }
        }
    }

    fun dispose() {
        disposed = true
        callback = null
    }

    private fun finish(error: RsError?) {
        log("UpdateController", "finish, error=$error")
        val callback = callback ?: return
        // The callback is cleared before it is called, so a repeated finish does nothing and a
        // callback that starts a new update keeps its new callback.
        this.callback = null
        callback(error)
    }

    companion object {
        private const val REQUEST_CODE = 18

        fun openStore(fragment: Fragment) {
            YoModelHelper.openStoreRatePage(fragment.requireActivity())
        }
    }
}
