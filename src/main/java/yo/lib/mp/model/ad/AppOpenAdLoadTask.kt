/*
 * Wraps one app-open ad load in a Task that succeeds at once if the owner already holds an
 * unexpired ad, and otherwise waits for the owner's loaded or error signal. If no load is running,
 * it starts one; otherwise it joins the load already in progress. When timeoutMs is nonzero, a
 * timer fails the task with a timeout error. doFinish removes the listeners and stops the timer,
 * and both steps must run on the main thread.
 */
package yo.lib.mp.model.ad

import i18n.I18n

import analytics.Analytics

import time.Timer

import platform.ThreadAssert

import rs.core.RsError
import rs.core.event.EventListener
import rs.core.task.Task
import rs.core.task.TaskEvent

class AppOpenAdLoadTask(private val owner: AppOpenAdOwner) : Task() {
    var timeoutMs: Long = 0L

    private lateinit var timeoutTimer: Timer

    /**
     * Fires once timeoutMs elapses before the owner reports an outcome, ending the task with a
     * translated error and logging the timeout to analytics.
     */
    private val timeoutTick = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            ThreadAssert.main().check()
            errorFinish(RsError("timeout", I18n.translate("Error")))
            Analytics.logEvent("app_open_load", hashMapOf("result" to "timeout"))
        }
    }

    private fun onAdLoadError(errorCode: Int) {
        errorFinish(RsError("errorCode=$errorCode"))
    }

    private fun onAdLoaded() {
        done()
    }

    override fun doFinish(e: TaskEvent) {
        ThreadAssert.main().check()
        owner.onAdLoaded.remove(::onAdLoaded)
        owner.onAdLoadError.remove(::onAdLoadError)

        // The timer exists only when timeoutMs was nonzero at start, so this guard mirrors the one
        // in doStart.
        if (timeoutMs != 0L) {
            timeoutTimer.onTick.remove(timeoutTick)
            timeoutTimer.stop()
        }
    }

    override fun doStart() {
        ThreadAssert.main().check()

        // Fail the task if the ad is not loaded within timeoutMs
        if (timeoutMs != 0L) {
            // The timer is started before the early-success check, so doFinish can always stop it
            // when timeoutMs is nonzero.
            timeoutTimer = Timer(timeoutMs, 1)
            timeoutTimer.onTick.add(timeoutTick)
            timeoutTimer.start()
        }

        if (owner.isLoadedUnexpired) {
            done()
            return
        }

        owner.onAdLoaded.add(::onAdLoaded)
        owner.onAdLoadError.add(::onAdLoadError)
        // Joins a load already in flight instead of calling load, whose check rejects a second
        // concurrent load.
        if (!owner.isLoading) {
            owner.load()
        }
    }
}
