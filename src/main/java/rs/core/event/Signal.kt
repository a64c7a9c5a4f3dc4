package rs.core.event

/**
 * Listeners are kept as given and compared with equals, so a new bound reference `::f` removes
 * the one added earlier. The list is copied on change, so listeners may add or remove listeners
 * while a dispatch runs; one removed during a dispatch is not called by it.
 */
open class Signal {
    private class Entry(val listener: Any, val once: Boolean)

    private var entries = ArrayList<Entry>(0)

    protected fun addEntry(listener: Any, once: Boolean) {
        if (has(listener)) return
        val copy = ArrayList(entries)
        copy.add(Entry(listener, once))
        entries = copy
    }

    fun remove(listener: Any) {
        val i = entries.indexOfFirst { it.listener == listener }
        if (i < 0) return
        val copy = ArrayList(entries)
        copy.removeAt(i)
        entries = copy
    }

    fun removeListener(listener: Any) = remove(listener)

    fun has(listener: Any): Boolean = entries.any { it.listener == listener }

    fun removeAll() {
        entries = ArrayList(0)
    }

    open fun dispose() = removeAll()

    @Suppress("UNCHECKED_CAST")
    protected fun dispatchValue(value: Any?) {
        val snapshot = entries
        for (entry in snapshot) {
            if (entry !in entries) continue
            if (entry.once) remove(entry.listener)
            when (val l = entry.listener) {
                is EventListener<*> -> (l as EventListener<Any?>).onEvent(value)
                is ConnectionListener -> l.onEvent()
                is Function0<*> -> l()
                else -> (l as (Any?) -> Unit)(value)
            }
        }
    }
}
