/*
 * A signal without a value: listeners take nothing, and any listener that does take a value gets
 * null.
 */
package rs.core.event

class EventDispatcher : Signal() {
    fun add(listener: () -> Unit) = addEntry(listener, false)

    fun add(listener: ConnectionListener) = addEntry(listener, false)

    fun addListener(listener: EventListener<Any?>) = addEntry(listener, false)

    fun once(listener: () -> Unit) = addEntry(listener, true)

    fun dispatch() = dispatchValue(null)
}
