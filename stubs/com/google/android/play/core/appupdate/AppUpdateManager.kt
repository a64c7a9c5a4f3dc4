// Stands in for Play in-app update (com.google.android.play:app-update, not on Maven Central):
// there is no Play Store on this host, so the store reports no update and no update flow starts.
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.common.IntentSenderForResultStarter
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo internal constructor(private val availability: Int) {
    fun updateAvailability(): Int = availability
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE))

    /**
     * Returns whether the flow started, which needs an available update.
     */
    fun startUpdateFlowForResult(
        info: AppUpdateInfo, type: Int, starter: IntentSenderForResultStarter, requestCode: Int
    ): Boolean = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}
