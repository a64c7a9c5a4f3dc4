/*
 * Wraps a string-keyed map of nullable values and hands back the same map.
 */
package databundle

class DataBundle(private val map: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = map
}
