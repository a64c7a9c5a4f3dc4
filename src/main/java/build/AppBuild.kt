/*
 * Gives the store the app is distributed through, read from ServerHost on every access.
 */
package build

import distribution.ServerHost
import distribution.Store

object AppBuild {
    val distributionSource: Store
        get() = ServerHost.store
}
