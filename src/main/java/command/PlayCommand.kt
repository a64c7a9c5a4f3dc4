package command

import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * Plays clip [animationId] on track 0 and finishes when the clip completes. [mustBeFirst] cuts to
 * the clip without a mix; [mustBeLast] keeps the clip looping after the command ends, until another
 * clip replaces it.
 */
open class PlayCommand(
    private val name: String,
    private var mustBeFirst: Boolean = false,
    private val mustBeLast: Boolean = false
) : ActorState() {
    /**
     * The mix from the previous clip, in seconds; NaN takes the script's transition delay.
     */
    private var mixDuration = 0f
    private var entry: SpineTrackEntry? = null
    private var onTrackEntry: ((SpineTrackEntry) -> Unit)? = null
    private var eventListener: ((String) -> Unit)? = null

    open val animationId: String
        get() = name

    fun setMixDuration(value: Float) {
        mixDuration = value
    }

    /**
     * An immediate clip starts without a mix, as [mustBeFirst] does.
     */
    fun setImmediate(value: Boolean) {
        mustBeFirst = value
    }

    fun onTrackEntry(callback: (SpineTrackEntry) -> Unit) {
        onTrackEntry = callback
    }

    /**
     * [listener] gets the name of each Spine event of the clip.
     */
    fun setEventListener(listener: (String) -> Unit) {
        eventListener = listener
    }

    fun getTrackEntry(): SpineTrackEntry? = entry

    override fun onStart() {
        playClip()
    }

    /**
     * A subclass whose onStart plays nothing (the cat's swing clips) gets its clip here.
     */
    override fun start() {
        if (entry == null) playClip()
    }

    private fun playClip() {
        val mix = if (mustBeFirst) 0f else mixDuration
        val e = host.animationController.play(0, SpineAnimationParams(animationId, mustBeLast, false, false, mix, 0f))
        entry = e
        if (e == null) {
            finish()
            return
        }
        val listener = eventListener
        if (listener != null) {
            e.setListener { _, type, _, eventName ->
                if (type == SpineAnimationState.EVENT_EVENT) listener(eventName)
            }
        }
        onTrackEntry?.invoke(e)
        onStarted()
    }

    /**
     * Called right after the clip has started.
     */
    protected open fun onStarted() {
    }

    override fun onUpdate(dt: Float) {
        val e = entry ?: return
        if (e.isComplete() || e.isDisposed || e.getTrackTime() >= e.getTrackDuration()) {
            finish()
        }
    }

    override fun getName(): String = "play($animationId)"
}
