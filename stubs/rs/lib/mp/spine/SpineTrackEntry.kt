// Stand-in for the Spine runtime: skeletons and atlases are missing art, so every animation name the
// code plays exists and lasts SpineAnimationState.ANIMATION_DURATION seconds. A track entry advances
// with its state and fires its listener: complete (type 3) at the end of each pass, end (type 2) when
// replaced or cleared.
package rs.lib.mp.spine

class SpineTrackEntry(
    val trackIndex: Int,
    private val animationName: String,
    var loop: Boolean,
    val duration: Float
) {
    private var listener: ((SpineAnimationState, Int, SpineTrackEntry, String) -> Unit)? = null

    @get:JvmName("trackTimeValue")
    @set:JvmName("trackTimeValue")
    var trackTime = 0f

    var delay = 0f

    var mixDuration = 0f

    private var timeScale = 1f

    private var completed = false

    var isDisposed = false
        private set

    val currentFrame: Int
        get() = (trackTime * FRAMES_PER_SECOND).toInt()

    fun getAnimationName(): String = animationName

    fun getTrackTime(): Float = trackTime

    fun setTrackTime(value: Float) {
        trackTime = value
    }

    fun getTrackDuration(): Float = duration

    fun getTimeScale(): Float = timeScale

    fun setTimeScale(value: Float) {
        timeScale = value
    }

    /**
     * True once the entry has played to its end; as in the runtime, a looping entry is complete
     * after its first pass.
     */
    fun isComplete(): Boolean = completed || (loop && duration > 0f && trackTime >= duration)

    fun setListener(listener: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    internal fun advance(state: SpineAnimationState, dt: Float) {
        if (isDisposed) return
        var step = dt * timeScale
        if (delay > 0f) {
            delay -= step
            if (delay > 0f) return
            step = -delay
            delay = 0f
        }
        val before = trackTime
        trackTime += step
        if (duration <= 0f) return
        if (loop) {
            // One complete per finished pass, as the runtime reports each loop.
            val passes = (trackTime / duration).toInt() - (before / duration).toInt()
            repeat(passes) { fire(state, SpineAnimationState.EVENT_COMPLETE) }
        } else if (!completed && trackTime >= duration) {
            completed = true
            fire(state, SpineAnimationState.EVENT_COMPLETE)
        }
    }

    internal fun fire(state: SpineAnimationState, type: Int) {
        listener?.invoke(state, type, this, animationName)
        state.fire(this, type, animationName)
    }

    internal fun end(state: SpineAnimationState) {
        if (isDisposed) return
        fire(state, SpineAnimationState.EVENT_END)
        isDisposed = true
        listener = null
    }

    companion object {
        const val FRAMES_PER_SECOND = 30f
    }
}
