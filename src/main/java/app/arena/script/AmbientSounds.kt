package app.arena.script

import app.sound.Sound
import app.sound.SoundBank

/**
 * Looping background sounds of an arena, one per name; [Item.path] defaults to
 * "ambient/<name>".
 */
class AmbientSounds(private val soundBank: SoundBank) {
    class Item(val name: String, val path: String?)

    private val playing = LinkedHashMap<String, Sound>()

    /**
     * Starts [item]; an item already playing keeps playing. The sound stand-in has no volume ramp,
     * so [fadeInMs] does not change how it starts.
     */
    fun play(item: Item, fadeInMs: Int) {
        if (playing.containsKey(item.name)) return
        val sound = soundBank.load(item.path ?: "ambient/${item.name}")
        sound.play(1f)
        playing[item.name] = sound
    }

    fun isPlaying(name: String): Boolean = playing.containsKey(name)

    fun stop(name: String) {
        playing.remove(name)?.stop()
    }

    fun stopAll() {
        playing.values.forEach { it.stop() }
        playing.clear()
    }

    /**
     * Releases the loaded ambient sounds.
     */
    fun clear() {
        stopAll()
        soundBank.release()
    }
}
