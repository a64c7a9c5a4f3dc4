package rand

import kotlin.random.Random

/**
 * Picks random ints that differ from the last [memory] picks, as long as the range allows.
 */
class NonRepeatingRandom(private val memory: Int) {

    private val recent = ArrayDeque<Int>()

    fun nextInt(until: Int): Int {
        val allowed = (0 until until).filter { it !in recent }
        val value = if (allowed.isEmpty()) Random.nextInt(until) else allowed.random()
        recent.addLast(value)
        while (recent.size > memory) recent.removeFirst()
        return value
    }
}
