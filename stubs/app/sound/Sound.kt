// Stand-in for the audio engine: the sound files are missing art, so a sound has no samples. It keeps
// the state the code reads (loaded, playing, volume, paused) and plays for DURATION_MS of wall-clock
// time, logging each play.
package app.sound

import rs.core.p

class Sound(val path: String) {
    private var loaded = false
    private var released = false
    private var volume = 1f
    private var paused = false
    private var playStart = -1L

    fun preload() {
        loaded = true
    }

    fun prepare() = preload()

    fun isLoaded(): Boolean = loaded

    fun play(volume: Float = this.volume) {
        if (released) return
        loaded = true
        this.volume = volume
        playStart = System.currentTimeMillis()
        p("sound", "play $path, volume=$volume")
    }

    fun isPlaying(): Boolean =
        playStart >= 0 && !paused && System.currentTimeMillis() - playStart < DURATION_MS

    fun stop() {
        playStart = -1L
    }

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun setVolume(value: Float) {
        volume = value
    }

    fun release() {
        stop()
        released = true
    }

    companion object {
        const val DURATION_MS = 1000L
    }
}
