package rs.core.event

class EventDispatcher : Signal() {
    fun add(listener: () -> Unit) = addEntry(listener, false)

    fun add(listener: ConnectionListener) = addEntry(listener, false)

    fun dispatch() = dispatchValue(null)
}
