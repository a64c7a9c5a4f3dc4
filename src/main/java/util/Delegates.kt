package util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates whose callback runs on every set, given the new value (or the old and the
 * new one).
 */
object Delegates {
    fun <T> observable(initialValue: T, onChange: (newValue: T) -> Unit): ReadWriteProperty<Any?, T> =
        observableChange(initialValue) { _, newValue -> onChange(newValue) }

    fun <T> observableChange(initialValue: T, onChange: (oldValue: T, newValue: T) -> Unit): ReadWriteProperty<Any?, T> =
        object : ReadWriteProperty<Any?, T> {
            private var current = initialValue

            override fun getValue(thisRef: Any?, property: KProperty<*>): T = current

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                val old = current
                current = value
                onChange(old, value)
            }
        }
}
