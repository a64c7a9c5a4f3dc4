/*
 * Shows a rewarded video ad, falls back to an interstitial, and waits a bounded time for either to
 * load. It works with the rewarded video and interstitial owners shared through YoModel.ad. [show]
 * registers listeners on both owners. If the video is already loaded it is shown at once;
 * otherwise a one-second tick timer starts and loads are requested. The wait ends on a timeout or
 * an early load event, and then [onShowAdvertising] dispatches [onShowRewardedVideo] or
 * [onShowInterstitial], or finishes with no ad. Closing an ad leads to [finish], which removes the
 * listeners and sets [onFinish].
 */
package yo.lib.mp.model.ad

import rs.core.event.Event
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.core.event.ValueSignal
import rs.core.p
import time.Timer
import yo.lib.mp.model.YoModel

class RewardedVideoWithFallbackViewModel {
    companion object {
        const val LOG_TAG = "RewardedAdsController"
        const val LOAD_WAIT_TIME = 10000L
        const val LOAD_WAIT_TICK_INTERVAL = 1000L

        /**
         * Preloads both owners, but only for a free license and only when ads may be requested;
         * owners already loading or loaded are skipped, so repeated calls do not start duplicate
         * loads.
         */
        fun requestAdOwnersToLoad() {
            if (!YoModel.licenseManager.isFree()) return
            val ad = YoModel.ad
            if (!ad.canRequestAds) return
            ad.rewardedVideoOwner.apply {
                if (!isLoading && !isLoaded) {
                    load()
                }
            }
            ad.interstitialOwner.apply {
                if (!isLoading() && !isLoaded()) {
                    load()
                }
            }
        }
    }

    // True from [show] until the ad is shown or the show is cancelled
    private var isShowing = false
    val onShowInterstitial = EventDispatcher()
    val onShowRewardedVideo = EventDispatcher()

    /**
     * Set to true to test [onWaitTimerTick] calls without loading ads
     */
    private var isTestingTimer: Boolean = false
    private var isInfiniteTimer: Boolean = false
    private var isTestingVideoAdLoadFailed: Boolean = false

    /**
     * A non-null timer means a load wait is running; [showAd] and [onVideoLoadFinished] use it as
     * the waiting flag.
     */
    private var waitTimer: Timer? = null
    /**
     * Milliseconds counted by ticks, reset to 0 by [startTimer] and [stopTimer]; for example, 3000
     * gives [waitedSeconds] of 3.
     */
    private var waitedTime: Int = 0
    val waitedSeconds get() = waitedTime / 1000

    /**
     * Receives a [FinishEvent] holding the result when the flow ends.
     */
    var onFinish = ValueSignal<Any?>()
    val onAdLoadWaitStarted = ValueSignal<Any?>()
    val onAdLoadWaitTick = ValueSignal<Any?>()
    val onAdLoadWaitFinished = ValueSignal<Any?>()

    val rewardedVideoOwner: RewardedVideoOwner
    val interstitialOwner: InterstitialOwner

    fun pause() {
        rewardedVideoOwner.pause()
    }

    fun resume() {
        rewardedVideoOwner.resume()
    }

    /**
     * Any interstitial close ends the flow with result 3; nothing is read from the interstitial
     * owner.
     */
    private val onInterstitialClosed =
        EventListener<Any?> {this.finish(RewardedVideoResult(3))}

    private val onVideoAdRewarded = EventListener<Any?> {
        log("onVideoAdRewarded")
    }

    private val onVideoAdClosed = EventListener<Any?> {
        log("onVideoAdClosed")
        handleVideoAdClosed()
    }

    private val onVideoAdLoaded = EventListener<Any?> {
        log("onVideoAdLoaded")
        onVideoLoadFinished(true)
    }

    private val onVideoAdLoadError = EventListener<Any?> {
        log("onVideoAdLoadError")
        onVideoLoadFinished(false)
    }

    /**
     * Each tick adds 1000 ms, so the tenth tick reaches 10000 >= LOAD_WAIT_TIME and ends the wait
     * with whatever has loaded; earlier ticks, or every tick when [isInfiniteTimer] is set, only
     * emit [onAdLoadWaitTick].
     */
    private val onWaitTimerTick = EventListener<Timer> {
        waitedTime += LOAD_WAIT_TICK_INTERVAL.toInt()
        log("onWaitTimerTick: $waitedTime of $LOAD_WAIT_TIME")
        if (!isInfiniteTimer && waitedTime >= LOAD_WAIT_TIME) {
            onWaitFinish()
        }
        else {
            doOnWaitTimerTick()
        }
    }

    /**
     * These are the same owner objects that [requestAdOwnersToLoad] preloads, so loads started
     * earlier are reused here.
     */
    init {
        val ad = YoModel.ad
        rewardedVideoOwner = ad.rewardedVideoOwner
        interstitialOwner = ad.interstitialOwner
    }

    /**
     * Registers the ad listeners and shows the ad, waiting for it to load if needed
     */
    fun show() {
        registerListeners()
        showAd()
    }

    /**
     * The timer is stopped first so that no later tick can reach [onShowAdvertising] after
     * disposal.
     */
    fun dispose() {
        stopTimer()
        unRegisterListeners()

        onAdLoadWaitStarted.dispose()
        onAdLoadWaitFinished.dispose()
    }

    /**
     * Clearing [isShowing] makes later load events no-ops in [onVideoLoadFinished] and lets [show]
     * be called again; the listeners stay registered.
     */
    fun cancel() {
        stopTimer()
        isShowing = false
    }

    private fun doOnWaitTimerTick() {
        onAdLoadWaitTick.set(null)
    }

    /**
     * Result 1 is chosen when the owner reports a reward at close time, and result 2 otherwise.
     */
    private fun handleVideoAdClosed() {
        unRegisterListeners()
        val result = when {
            rewardedVideoOwner.isRewarded -> RewardedVideoResult(1)
            else -> RewardedVideoResult(2)
        }

        finish(result)
    }

    private fun log(message: String) {
        p(LOG_TAG, message)
    }

    /**
     * Is called when the video is already loaded, after load finished or on video load wait timeout
     */
    private fun onShowAdvertising() {
        // Cleared before dispatching so that the pending show is over and a new [showAd] passes
        // its check.
        isShowing = false
        val videoLoaded = !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded
        log("onShowAdvertising: videoLoaded=$videoLoaded")
        // The video is preferred, then the interstitial, and result 4 is used when neither is
        // loaded.
        if (videoLoaded) {
            onShowRewardedVideo.dispatch()
        } else if (interstitialOwner.isLoaded()) {
            onShowInterstitial.dispatch()
        } else {
            finish(RewardedVideoResult(4))
        }
    }

    /**
     * A successful video load, or a failed one while the interstitial is ready, ends the wait
     * early. A failure with nothing loaded keeps waiting, so the timeout can still pick up a late
     * interstitial. Events arriving with no pending show or no running timer are ignored.
     */
    private fun onVideoLoadFinished(loaded: Boolean) {
        if (isTestingTimer) {
            return
        }
        if (isTestingVideoAdLoadFailed) {
            return
        }
        if (!isShowing) {
            return
        }
        if (waitTimer == null) {
            return
        }
        if (!loaded && !interstitialOwner.isLoaded()) {
            return
        }
        onWaitFinish()
    }

    /**
     * The timer is stopped before showing so that [waitTimer] is null and a late load event cannot
     * trigger a second show.
     */
    private fun onWaitFinish() {
        log("onWaitFinish")
        stopTimer()
        onAdLoadWaitFinished.set(null)
        onShowAdvertising()
    }

    /**
     * Subscribe for ad events
     */
    private fun registerListeners() {
        rewardedVideoOwner.onRewarded.add(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.add(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.add(onVideoAdLoaded)
        rewardedVideoOwner.onAdLoadError.add(onVideoAdLoadError)
        interstitialOwner.onClosed.add(onInterstitialClosed)
    }

    /**
     * The video is loaded only when it is not already loading. The interstitial is loaded only
     * when it is idle and not loaded.
     */
    private fun requestAdLoadAndWait() {
        log("requestAdLoadAndWait")
        onAdLoadWaitStarted.set(null)
        startTimer()
        // Nothing is loaded while ads may not be requested; the timer then ends the wait.
        if (!isTestingTimer && !isTestingVideoAdLoadFailed && !rewardedVideoOwner.isLoading && YoModel.ad.canRequestAds) {
            rewardedVideoOwner.apply {
                load()
            }

            interstitialOwner.apply {
                if (!isLoading() && !isLoaded()) {
                    load()
                }
            }
        }
    }

    /**
     * [check] throws IllegalStateException while a previous show is still pending, meaning
     * [onShowAdvertising] or [cancel] has not yet run.
     */
    private fun showAd() {
        check(!isShowing) { "Already showing" }
        if (isShowing) return
        isShowing = true
        val videoLoaded = !isTestingTimer && !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded
        log("showAd: videoLoaded=$videoLoaded, isLoading=${rewardedVideoOwner.isLoading}")
        if (videoLoaded) {
            onShowAdvertising()
            return
        }
        // A running wait is reused, because [startTimer] refuses to create a second timer.
        if (waitTimer != null) {
            log("showAd: already waiting...")
            return
        }

        requestAdLoadAndWait()
    }

    /**
     * Throws if a timer already exists; callers reach this only after [showAd] has confirmed
     * [waitTimer] is null.
     */
    private fun startTimer() {
        log("startTimer")
        check(waitTimer == null) { "waitTimer NOT null" }
        waitedTime = 0
        waitTimer = Timer(LOAD_WAIT_TICK_INTERVAL).apply {
            onTick.add(onWaitTimerTick)
            start()
        }
    }

    /**
     * Can be called with no timer running; it then only resets the counters.
     */
    private fun stopTimer() {
        log("stopTimer")
        val timer = waitTimer
        if (timer != null) {
            timer.onTick.remove(onWaitTimerTick)
            timer.stop()
        }
        waitedTime = 0
        waitTimer = null
    }

    /**
     * Unsubscribe from ad events
     */
    private fun unRegisterListeners() {
        rewardedVideoOwner.onAdLoadError.remove(onVideoAdLoadError)
        rewardedVideoOwner.onRewarded.remove(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.remove(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.remove(onVideoAdLoaded)
        interstitialOwner.onClosed.remove(onInterstitialClosed)
    }

    /**
     * Listeners are removed before signalling, so handlers of [onFinish] see no further ad events
     * from this object.
     */
    fun finish(result: RewardedVideoResult) {
        unRegisterListeners()
        onFinish.set(FinishEvent(result))
    }

    class Finish(var result: RewardedVideoResult) : Event(Event.defaultType())

    class FinishEvent(var result: RewardedVideoResult) : Event(Event.defaultType())
}
