/*
 * A signal whose listeners receive a value of type T. The add methods differ only in name and in
 * whether the listener is removed after its first call.
 */
package rs.core.event

open class ValueSignal<T> : Signal() {
    /**
     * The last value given to [set].
     */
    var value: T? = null
        private set

    fun add(listener: EventListener<T>) = addEntry(listener, false)

    fun add(listener: (T) -> Unit) = addEntry(listener, false)

    fun addListener(listener: EventListener<T>) = addEntry(listener, false)

    fun addListener(listener: (T) -> Unit) = addEntry(listener, false)

    fun subscribe(listener: (T) -> Unit) = addEntry(listener, false)

    fun listen(listener: (T) -> Unit) = addEntry(listener, false)

    fun once(listener: (T) -> Unit) = addEntry(listener, true)

    fun listenOnce(listener: EventListener<T>) = addEntry(listener, true)

    fun dispatch(value: T) = dispatchValue(value)

    /**
     * The value is stored before the dispatch, so listeners that read value see the new one.
     */
    fun set(value: T) {
        this.value = value
        dispatch(value)
    }
}
