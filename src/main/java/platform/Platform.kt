package platform

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import rs.core.MpLogger
import rs.core.event.ValueSignal

object Platform {

    val isDebug: Boolean
        get() = MpLogger.rd

    /**
     * Set by a host that shows the landscape inside another app's window.
     */
    var isEmbedded = false

    /**
     * Set by a host that shows the landscape as a preview.
     */
    var isPreview = false

    /**
     * Debug switches; value holds the current state, set() changes and announces it.
     */
    val ignoreActors = ValueSignal<Boolean>().apply { set(false) }

    val showCoordinatesTooltip = ValueSignal<Boolean>().apply { set(false) }

    fun isTestMode(): Boolean = ActivityManager.isRunningInTestHarness()

    private fun uiModeType(): Int = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK

    fun isTv(): Boolean = uiModeType() == Configuration.UI_MODE_TYPE_TELEVISION

    fun isDesktop(): Boolean = uiModeType() == Configuration.UI_MODE_TYPE_DESK

    fun isTablet(): Boolean =
        !isTv() && !isDesktop() && Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    fun isPhone(): Boolean = !isTv() && !isDesktop() && !isTablet()

    fun getDisplayWidth(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()

    fun getDisplayHeight(): Float = Resources.getSystem().displayMetrics.heightPixels.toFloat()

    /**
     * Follows the system animator duration scale: a scale of 2 halves the speed. With animations
     * off (scale 0) time runs normally.
     */
    fun getTimeSpeed(): Float {
        val scale = ValueAnimator.getDurationScale()
        return if (scale > 0f) 1f / scale else 1f
    }

    fun getTimeScale(): Float = getTimeSpeed()

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        getAppContext().startActivity(intent)
    }

    /**
     * The process's application; this object is reached from code that holds no Context.
     */
    internal fun getAppContext(): Context = ActivityThread.currentApplication()
}
