/*
 * Exposes the platform debug flag, read anew on every access.
 */
package platform

object DebugFlags {
    val isDebug: Boolean
        get() = Platform.isDebug
}
