/*
 * Events carrying a type string and a consumed flag, optionally with data or a delta.
 */
package rs.core.event

open class Event(val type: String) {
    var consumed = false

    companion object {
        fun defaultType(): String = "event"
    }
}

open class DataEvent(type: String, val data: Any?) : Event(type)

open class DeltaEvent(type: String, val delta: Any?) : Event(type)
