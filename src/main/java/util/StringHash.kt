/*
 * Hashes strings with 32-bit FNV-1a and builds arrays of numbered names; the four other name
 * helpers all delegate to numbered.
 */
package util

object StringHash {

    /**
     * 32-bit FNV-1a over the UTF-8 bytes.
     */
    fun hash(value: String): UInt {
        var h = 2166136261u
        for (b in value.encodeToByteArray()) {
            // Masking turns a negative byte such as -1 into 255 before mixing, and UInt
            // multiplication wraps modulo 2^32.
            h = (h xor (b.toUInt() and 0xffu)) * 16777619u
        }
        return h
    }

    /**
     * numbered("idle_", 3, 1) gives idle_1, idle_2, idle_3.
     */
    fun numbered(prefix: String, count: Int, start: Int): Array<String> = Array(count) { prefix + (start + it) }

    fun makeNames(prefix: String, count: Int, start: Int): Array<String> = numbered(prefix, count, start)

    fun hashPrefix(prefix: String, count: Int, start: Int): Array<String> = numbered(prefix, count, start)

    fun generate(prefix: String, count: Int, start: Int): Array<String> = numbered(prefix, count, start)

    fun createNames(prefix: String, count: Int, start: Int): Array<String> = numbered(prefix, count, start)
}
