/*
 * Hands out the application context that Platform supplies.
 */
package base

import android.content.Context
import platform.Platform

object ContextProvider {
    fun getContext(): Context = Platform.getAppContext()
}
