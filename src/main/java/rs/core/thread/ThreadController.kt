package rs.core.thread

import android.os.Handler
import android.os.Looper
import common.RsRunnable

/**
 * Runs work on the thread of [looper]. Work posted always waits for the queue, even from that
 * thread; while disposing, work that comes due is dropped.
 */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)

    @Volatile
    private var disposing = false

    val isDisposing: Boolean
        get() = disposing

    fun setDisposing(value: Boolean) {
        disposing = value
    }

    fun isCurrent(): Boolean = Looper.myLooper() === looper

    fun checkThread() {
        check(isCurrent()) { "Wrong thread: " + Thread.currentThread().name + ", expected " + looper.thread.name }
    }

    fun check() = checkThread()

    fun assertThread() = checkThread()

    fun post(fn: () -> Unit) {
        handler.post { if (!disposing) fn() }
    }

    fun postDelayed(fn: () -> Unit, delayMs: Long) {
        handler.postDelayed({ if (!disposing) fn() }, delayMs)
    }

    fun invokeLater(fn: () -> Unit) = post(fn)

    fun submit(fn: () -> Unit) = post(fn)

    fun execute(r: RsRunnable) = post { r.run() }
}
