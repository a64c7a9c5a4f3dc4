package app.arena.script

/**
 * The event bus of an arena's scripts. Listeners subscribe to an event type; a broadcast event
 * reaches every listener. A blocking event stops at the first listener that consumes it. The
 * dispatcher also keeps a set of named states that scripts set and test.
 */
class ArenaEventDispatcher {
    open class Event(
        type: String,
        val actor: Any?,
        val isBlocking: Boolean = false,
        val broadcast: Boolean = false
    ) : rs.core.event.Event(type) {
        var value = 0
            private set

        constructor(type: String, actor: Any?, value: Int) : this(type, actor) {
            this.value = value
        }
    }

    fun interface Listener<in T> {
        fun onEvent(event: T)
    }

    interface Host<in T> : Listener<T>

    private class Entry(val type: String?, val listener: Listener<*>)

    private var entries = ArrayList<Entry>()
    private val states = HashSet<String>()

    fun addListener(type: String, listener: Listener<*>) {
        if (entries.any { it.type == type && it.listener == listener }) return
        entries = ArrayList(entries).apply { add(Entry(type, listener)) }
    }

    fun removeListener(listener: Listener<*>) {
        entries = ArrayList(entries.filter { it.listener != listener })
    }

    fun removeListener(type: String, listener: Listener<*>) {
        entries = ArrayList(entries.filter { !(it.type == type && it.listener == listener) })
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(event: Event) {
        for (entry in entries) {
            if (!event.broadcast && entry.type != event.type) continue
            if (entry !in entries) continue
            (entry.listener as Listener<Event>).onEvent(event)
            if (event.isBlocking && event.consumed) return
        }
    }

    fun setState(key: String) {
        states.add(key)
    }

    fun clearState(key: String) {
        states.remove(key)
    }

    fun hasState(key: String): Boolean = key in states

    fun isSet(key: String): Boolean = hasState(key)
}
