package app.arena.script

import platform.Platform

/**
 * Debug switches of the arena.
 */
class Environment {
    val showDebugFrame = Switch(Platform.isDebug)

    class Switch(private val enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }
}
