package app.arena.script

import rs.core.severe
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams

/**
 * Plays clips of a script's actor on its Spine state. A NaN mix or delay takes the script's
 * transition delay from the clip playing now; the clip's speed comes from the script.
 */
class AnimationController(private val script: ScriptArenaActor) {
    private var chaining = false

    fun play(track: Int, params: SpineAnimationParams): SpineTrackEntry? {
        val state = script.getSpineObject().getState()
        val name = params.name
        if (!state.hasAnimation(name)) {
            severe("${script.getActor().getName()}: animation not found, name=$name, script=${script.scriptId}")
            return null
        }
        val current = state.getCurrent(track)?.getAnimationName() ?: ""
        // A clip change on track 0 plays the actor's transition clips first, and the clip after them.
        if (track == 0 && !params.queued && !chaining && current != "" && current != name &&
            script.getArenaActor().getTransitionAnimations(current, name) != null) {
            chaining = true
            val last = try { script.runTransitionAnimations(current, name, params.loop, params.delay) } finally { chaining = false }
            if (last == null || last.getAnimationName() == name) return last
            return play(track, SpineAnimationParams(name, params.loop, true, params.reverse, params.mixDuration, 0.04f))
        }
        val transition = if (params.mixDuration.isNaN() || params.delay.isNaN()) script.getTransitionDelay(current, name) else 0f
        val mix = if (params.mixDuration.isNaN()) transition else params.mixDuration
        val delay = if (params.delay.isNaN()) transition else params.delay
        val entry = if (params.queued) {
            state.addAnimation(track, name, params.loop, delay)
        } else {
            state.setAnimation(track, name, params.loop).also { it.delay = delay }
        }
        entry.mixDuration = mix
        entry.setTimeScale(script.getAnimationSpeed(track, name) * script.speedMultiplier)
        return entry
    }
}
