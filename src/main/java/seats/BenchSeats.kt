package seats

import people.Human

/**
 * Where each human sits, as x offsets from the bench landmark.
 */
object BenchSeats {
    private val offsets = mapOf(Human.GRANDPA to -120f, Human.GRANDMA to 20f)

    fun getOffsets(): Map<Human, Float> = offsets
}
