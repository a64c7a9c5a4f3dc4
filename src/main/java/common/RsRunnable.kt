/*
 * A no-argument action as a functional interface, so a Kotlin lambda can stand for it.
 */
package common

fun interface RsRunnable {
    fun run()
}
