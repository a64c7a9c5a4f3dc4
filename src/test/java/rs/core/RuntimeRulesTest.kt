/*
 * Checks the basic runtime contracts that other code relies on: how a task reports its end, when a
 * composite task fails, how a timer counts its ticks, and how a dispatcher matches listeners. Each
 * test starts its task or timer itself and then reads the finish events, flags or counters that
 * result.
 */
package rs.core

import app.main.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.event.EventDispatcher
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import time.Timer

@RunWith(RobolectricTestRunner::class)
class RuntimeRulesTest {
    /**
     * Ends synchronously inside doStart, so every finish event has already fired by the time
     * start() returns. A null failure calls done(); anything else calls errorFinish with that
     * error.
     */
    private class Ending(private val failure: RsError?) : Task() {
        override fun doStart() {
            if (failure == null) done() else errorFinish(failure)
        }
    }

    /**
     * Subscribes before start() because Ending finishes during start(); a listener added
     * afterwards would see an empty list. The list is returned filled, with no idling needed.
     */
    private fun finishEvents(task: Task): List<TaskEvent> {
        val events = ArrayList<TaskEvent>()
        task.onFinishSignal.add { events.add(it) }
        task.start()
        return events
    }

    @Test
    fun doneAndErrorFinishReachOnFinishSignal() {
        val ok = Ending(null)
        // A successful task sends exactly one finish event, and that event points back at the task
        // itself.
        assertSame(ok, finishEvents(ok).single().task)
        assertTrue(ok.isSuccess)

        val failed = Ending(RsError("timeout"))
        assertEquals(1, finishEvents(failed).size)
        assertFalse(failed.isSuccess)
        assertEquals("timeout", failed.error!!.id)
    }

    @Test
    fun compositeFailsOnlyOnRequiredChildError() {
        // The failing child is added with a second argument of true. The composite still succeeds,
        // so that flag marks a child whose error is ignored.
        val optional = CompositeTask().apply { add(Ending(RsError("x")), true); add(Ending(null)) }
        finishEvents(optional)
        assertTrue(optional.isSuccess)

        // Both children are added without the flag, so the first child's error "x" becomes the
        // composite's own error.
        val required = CompositeTask().apply { add(Ending(RsError("x"))); add(Ending(null)) }
        finishEvents(required)
        assertEquals("x", required.error!!.id)
    }

    @Test
    fun timerWithCountOneFiresOnceAndDefaultRepeats() {
        var once = 0
        var repeated = 0
        // A count of 1 limits the timer to a single tick. The second timer has no count and keeps
        // repeating until stop().
        Timer(100L, 1).apply { onTick.add { once++ }; start() }
        val repeating = Timer(100L).apply { onTick.add { repeated++ }; start() }
        // At a 100 ms interval, 550 ms holds ticks at 100, 200, 300, 400 and 500 ms. The one-shot
        // timer ticks once and the repeating timer ticks 5 times.
        idle(550)
        assertEquals(1, once)
        assertEquals(5, repeated)
        repeating.stop()
        // After stop() another 500 ms passes, and the count stays at 5, so no tick was queued.
        idle(500)
        assertEquals(5, repeated)
    }

    /**
     * Counts calls to onSignal. The test expects exactly one.
     */
    private var calls = 0

    private fun onSignal() {
        calls++
    }

    @Test
    fun boundReferenceIsRemovedByEqualsAndAbsentRemovalIsHarmless() {
        val signal = EventDispatcher()
        // Removing a listener that was never added must not throw.
        signal.remove(::onSignal)
        signal.add(::onSignal)
        signal.dispatch()
        // Each ::onSignal builds a new reference object. Kotlin bound references to the same
        // function on the same receiver are equal, so this removes the listener added above and
        // the second dispatch calls nothing.
        signal.remove(::onSignal)
        signal.dispatch()
        assertEquals(1, calls)
        assertFalse(signal.has(::onSignal))
    }
}
