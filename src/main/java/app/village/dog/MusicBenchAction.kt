/*
 * Bench target that draws the dog to sit between x -180 and 100, not facing away, while the
 * "music_play" flag is set. On arrival it starts a ListenMusicTask.
 */
package app.village.dog

import behavior.BenchTarget
import app.village.VillageLevel as Landmark

class MusicBenchAction(private val script: Script) :
    BenchTarget(Landmark.Id.BENCH) {
    init {
        setPriority(34)
        setSpeed(50f)
        setXRange(arrayOf(-180f, 100f))
        setFacingAway(false)
        setSitting(true)
    }

    override fun isWanted(): Boolean {
        return script.getState().isSet("music_play")
    }

    override fun createArrivalTask() = ListenMusicTask()
}
