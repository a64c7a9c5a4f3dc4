package people

/**
 * Names of the arena states set while someone sits on the bench.
 */
object BenchFlags {
    fun keyFor(human: Human): String = human.name.lowercase() + "_bench"
}
