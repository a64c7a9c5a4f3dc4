/*
 * Bench target that draws the dog to sit, facing away, next to a given human for as long as that
 * human's bench flag is set. On arrival it starts a ListenHumanTask for that human.
 */
package app.village.dog

import behavior.BenchTarget
import app.village.VillageLevel as Landmark
import people.BenchFlags
import people.Human
import scene.Target
import seats.BenchSeats

/**
 * Bench target that is wanted while the given human sits on the bench.
 */
class HumanBenchAction(private val human: Human,
                       private val script: Script) :
    BenchTarget(Landmark.Id.BENCH) {

    init {
        setPriority(34)
        setSpeed(50f)
        // The x span runs from 0 to the human's seat offset plus 18; an offset of 40 gives [0,
        // 58].
        setXRange(arrayOf(0f, maxX(human)))
        setArrivalDirection(1)
        setSteps(arrayOf(Target.Step(1)))
        setFacingAway(true)
        setSitting(true)
    }

    private fun maxX(human: Human): Float {
        // getValue throws if BenchSeats has no offset for this human.
        return BenchSeats.getOffsets().getValue(human) + 18
    }

    override fun isWanted(): Boolean {
        return script.getState().isSet(BenchFlags.keyFor(human))
    }

    override fun createArrivalTask() = ListenHumanTask(human)
}
