package character

import command.ActorState
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * The grandpa's single-clip states.
 */
object KiteStates {

    /**
     * Plays [name] on track 0 and ends when it has played once. With [tracks] "all" the other
     * tracks are cleared first, so only this clip shows.
     */
    open class PlayClip(private val name: String, private val tracks: String = "0", loop: Boolean = false) : ActorState() {
        private var entry: SpineTrackEntry? = null
        private var passes = 0

        init {
            setLooping(loop)
        }

        override fun onStart() {
            val state = host.getSpineObject().getState()
            if (tracks == "all") {
                for (track in 1..MAX_TRACK) {
                    if (state.getCurrent(track) != null) state.clearTrack(track)
                }
            }
            passes = 0
            entry = host.animationController.play(0, SpineAnimationParams(name, isLooping()))
            val e = entry
            if (e == null) {
                finish()
                return
            }
            e.setListener { _, type, _, _ ->
                if (type == SpineAnimationState.EVENT_COMPLETE) passes++
            }
        }

        override fun onUpdate(dt: Float) {
            val e = entry ?: return
            // A looping clip goes on until the command is cancelled.
            if (isLooping()) return
            if (passes > 0 || e.isComplete() || e.isDisposed) finish()
        }

        override fun getName(): String = "play($name)"
    }

    /**
     * Back to the actor's own animations.
     */
    class Default : ActorState() {
        override fun onStart() {
            host.getArenaActor().resetAnimations()
            finish()
        }

        override fun getName(): String = "default"
    }

    /**
     * The kite is laid on the ground before the run.
     */
    class Landing : PlayClip("kite/landing")

    /**
     * The grandpa pulls the kite up into the wind.
     */
    class Pull : PlayClip("kite/pull")

    /**
     * The grandpa holds the flying kite; looping until told otherwise.
     */
    class Fly : PlayClip("kite/fly", "0", true)

    private const val MAX_TRACK = 8
}
