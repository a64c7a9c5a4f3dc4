/*
 * Starts activities from a fragment and routes their results by request code. Results for the
 * launch code go to onResult. Any other code goes to the signal created for it by addListener. The
 * host passes its results to handleResult, and dispose empties every signal.
 */
package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.core.event.EventListener
import rs.core.event.ValueSignal

/**
 * Results of [launch] go only to [onResult], so a launch never reaches the listeners of a request
 * code.
 */
class ActivityResultController {
    class Result(val args: Array<Any>, val resultCode: Int, val data: Intent?) {
        val isOk: Boolean
            get() = resultCode == Activity.RESULT_OK
    }

    val onResult = ValueSignal<Result>()
    private val listeners = HashMap<Int, ValueSignal<Result>>()

    fun addListener(requestCode: Int, listener: EventListener<Result>) {
        // The first listener for a code creates that code's signal; later listeners join it.
        listeners.getOrPut(requestCode) { ValueSignal() }.addListener(listener)
    }

    fun start(requestCode: Int, fragment: Fragment, intent: Intent) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    fun launch(fragment: Fragment, intent: Intent) = start(LAUNCH_REQUEST_CODE, fragment, intent)

    /**
     * Returns false when nothing listens to [requestCode].
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any>): Boolean {
        // An unknown code returns false before any Result is built.
        val signal = if (requestCode == LAUNCH_REQUEST_CODE) onResult else listeners[requestCode] ?: return false
        signal.dispatch(Result(args, resultCode, data))
        return true
    }

    fun dispose() {
        onResult.removeAll()
        listeners.values.forEach { it.removeAll() }
        // Clearing the map makes later results for these codes return false.
        listeners.clear()
    }

    companion object {
        private const val LAUNCH_REQUEST_CODE = 29
    }
}
