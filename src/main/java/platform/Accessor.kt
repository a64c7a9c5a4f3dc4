/*
 * Declares a value that can be read and replaced.
 */
package platform

interface Accessor<T> {
    fun get(): T
    fun set(value: T)
}
