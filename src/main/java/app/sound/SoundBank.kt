package app.sound

/**
 * The sounds of one arena, one per path; released together.
 */
class SoundBank {
    private val sounds = HashMap<String, Sound>()

    fun load(path: String): Sound = sounds.getOrPut(path) { Sound(path) }

    fun release() {
        sounds.values.forEach { it.release() }
        sounds.clear()
    }

    fun create(path: String): Sound = load(path)
}
