/*
 * An ad load failure that carries the numeric error code.
 */
package rs.lib.mp.ad

import rs.core.RsError

class AdLoadError(private val errorCode: Int) : RsError("adLoadError", "code=$errorCode") {
    fun code(): Int = errorCode
}
