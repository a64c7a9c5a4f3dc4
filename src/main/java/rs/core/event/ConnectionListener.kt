/*
 * A listener that a signal calls with no value.
 */
package rs.core.event

fun interface ConnectionListener {
    fun onEvent()
}
