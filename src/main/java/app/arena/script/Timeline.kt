package app.arena.script

import app.sound.Sound
import app.sound.SoundBank

/**
 * Plays an actor's script sounds: loaded ones, or files by name from [soundBank].
 */
open class Timeline(private val soundBank: SoundBank = SoundBank()) {
    fun createSound(path: String): Sound = soundBank.load(path)

    fun playSound(sound: Sound, volume: Float = 1f) {
        sound.play(volume)
    }

    fun play(path: String, volume: Float = 1f) {
        playSound(soundBank.load(path), volume)
    }

    fun playSoundFile(name: String, volume: Float = 1f) {
        play(name, volume)
    }
}
