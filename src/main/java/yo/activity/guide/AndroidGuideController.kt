package yo.activity.guide

import i18n.I18n
import rs.core.log
import screen.MessageAnimation
import screen.WindowStage
import yo.core.options.LaunchStats

/**
 * Runs one guide at a time on the window's stage.
 */
class AndroidGuideController(private val stage: WindowStage) {
    var currentGuide: Guide? = null
        private set

    /**
     * Only the first launch starts the initial guide.
     */
    fun startInitial() {
        if (LaunchStats.getLaunchCount() != 1L) return
        start(Guide(this, I18n.get("Welcome")))
    }

    /**
     * A running guide gives way only to a forced one.
     */
    fun start(guide: Guide) {
        val current = currentGuide
        if (current != null && !guide.isForced) return
        current?.finish()
        currentGuide = guide
        log("AndroidGuideController", "start " + guide.text)
        guide.show(stage)
    }

    internal fun onGuideFinish(guide: Guide) {
        if (currentGuide === guide) currentGuide = null
    }

    fun dispose() {
        currentGuide?.finish()
    }
}

/**
 * A hint shown as the stage message until its animation ends.
 */
open class Guide(private val controller: AndroidGuideController, val text: String) {
    var isForced = false
    private var animation: MessageAnimation? = null

    fun show(stage: WindowStage) {
        stage.setMessageText(text)
        val animation = stage.createMessageAnimation()
        this.animation = animation
        animation.onRemoved.add { finish() }
        stage.addChild(animation)
        animation.start()
    }

    fun finish() {
        val animation = animation ?: return
        this.animation = null
        animation.removeFromParent()
        controller.onGuideFinish(this)
    }
}
