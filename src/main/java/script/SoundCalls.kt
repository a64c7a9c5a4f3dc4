package script

import app.arena.script.Timeline
import app.sound.Sound

/*
 * The sound calls of the winter scenes, on the script's Timeline.
 */

fun Timeline.playEffect(path: String, volume: Float = 1f) = play(path, volume)

fun Timeline.playSound(path: String) = play(path)

fun Timeline.playLoaded(sound: Sound) = playSound(sound)
