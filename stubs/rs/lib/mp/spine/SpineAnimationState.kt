// Stand-in for the Spine runtime: skeletons and atlases are missing art, so every animation name the
// code plays exists and lasts ANIMATION_DURATION seconds. Tracks hold a current entry and a queue;
// update() advances them and fires the entries' listeners (start 0, end 2, complete 3).
package rs.lib.mp.spine

class SpineAnimationState {
    private val tracks = HashMap<Int, SpineTrackEntry>()
    private val queues = HashMap<Int, ArrayList<SpineTrackEntry>>()
    private val listeners = ArrayList<(SpineTrackEntry, Int, String) -> Unit>()

    /**
     * [listener] hears every entry's callbacks, as the runtime's state listeners do.
     */
    fun addListener(listener: (SpineTrackEntry, Int, String) -> Unit) {
        listeners.add(listener)
    }

    internal fun fire(entry: SpineTrackEntry, type: Int, name: String) {
        listeners.toList().forEach { it(entry, type, name) }
    }

    /**
     * Every name is an animation of the placeholder skeleton.
     */
    fun hasAnimation(name: String): Boolean = name.isNotEmpty()

    /**
     * Seconds one pass of [name] lasts.
     */
    fun getAnimationDuration(name: String): Float = ANIMATION_DURATION

    fun getCurrent(track: Int): SpineTrackEntry? = tracks[track]

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        queues[track]?.clear()
        val entry = SpineTrackEntry(track, name, loop, ANIMATION_DURATION)
        replace(track, entry)
        return entry
    }

    /**
     * Queues [name] after the track's last entry; it starts [delay] seconds after that entry's end,
     * or at once on an empty track.
     */
    fun addAnimation(track: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        val entry = SpineTrackEntry(track, name, loop, ANIMATION_DURATION)
        entry.delay = delay
        if (tracks[track] == null) {
            replace(track, entry)
        } else {
            queues.getOrPut(track) { ArrayList() }.add(entry)
        }
        return entry
    }

    fun setEmptyAnimations(mixDuration: Float) {
        clearTracks()
    }

    fun clearTrack(track: Int) {
        queues.remove(track)
        tracks.remove(track)?.end(this)
    }

    fun clearTracks() {
        tracks.keys.toList().forEach { clearTrack(it) }
    }

    fun getTrackCount(): Int = tracks.size

    /**
     * Advances every track by [dt] seconds. A finished non-looping entry holds its last pose until a
     * queued entry replaces it.
     */
    fun update(dt: Float) {
        for (track in tracks.keys.toList()) {
            val entry = tracks[track] ?: continue
            entry.advance(this, dt)
            val next = queues[track]?.firstOrNull() ?: continue
            if (tracks[track] === entry && (entry.isComplete() || entry.loop && entry.trackTime >= entry.duration)) {
                queues[track]?.removeAt(0)
                replace(track, next)
            }
        }
    }

    private fun replace(track: Int, entry: SpineTrackEntry) {
        tracks[track]?.let {
            it.fire(this, EVENT_INTERRUPT)
            it.end(this)
        }
        tracks[track] = entry
        entry.fire(this, EVENT_START)
    }

    companion object {
        const val ANIMATION_DURATION = 1.5f

        const val EVENT_START = 0
        const val EVENT_INTERRUPT = 1
        const val EVENT_END = 2
        const val EVENT_COMPLETE = 3
        const val EVENT_EVENT = 5
    }
}
