package rslib

import android.os.Handler
import android.os.Looper
import rs.core.thread.ThreadController
import rs.core.thread.Threads

class RsSystemContext private constructor() {
    val handler = Handler(Looper.getMainLooper())

    val uiThread: ThreadController
        get() = Threads.main

    companion object {
        private val instance by lazy { RsSystemContext() }

        /**
         * Set by the host when the native rs library failed to load.
         */
        var isRsLibLoadError = false

        /**
         * Set by the host to the name of a resource that it could not find.
         */
        var missingResource: String? = null

        fun get(): RsSystemContext = instance
    }
}
