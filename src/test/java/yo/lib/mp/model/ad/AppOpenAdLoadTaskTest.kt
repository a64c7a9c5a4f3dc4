/*
 * Checks the app-open ad load task: how it runs through the providers, the retry after a failed
 * round, waiting for the network while offline, and the timeout. Each test starts from a new
 * AdModel and counts load errors on the owner, because that count shows how many provider attempts
 * have run.
 */
package yo.lib.mp.model.ad

import android.content.Context
import android.net.ConnectivityManager
import app.main.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import rs.core.MpLogger
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class AppOpenAdLoadTaskTest {
    private var errors = 0

    /**
     * A getter, so it always reads YoModel.ad. After setUp replaces the model, it returns the new
     * model's owner.
     */
    private val owner get() = YoModel.ad.appOpenAdOwner

    @Before
    fun setUp() {
        YoModel.ad = AdModel()
        // Each failed provider attempt adds one here.
        owner.onAdLoadError.add { errors++ }
    }

    @Test
    fun noFillEndsInErrorAndEveryProviderIsTried() {
        val task = AppOpenAdLoadTask(owner)
        task.start()
        idle(1000)
        // After 1 s the task has ended with the first provider's no-fill code.
        assertEquals("errorCode=3", task.error!!.id)
        idle(1000)
        assertEquals(2, errors)
        // By 2 s both attempts have failed. The provider index is back at 0 and nothing is
        // loading.
        assertEquals(0, owner.currentAdProviderIndex)
        assertFalse(owner.isLoading)
        // Online, the auto-repeater asks every provider again 5 s later.
        idle(7000)
        // The retry round adds two more errors, giving 4 by 9 s.
        assertEquals(4, errors)
    }

    @Test
    fun aNewLoadStopsThePendingRetry() {
        AppOpenAdLoadTask(owner).start()
        idle(6500)
        AppOpenAdLoadTask(owner).start()
        idle(1000)
        // At 7.5 s the count is 3: two errors from the first round and one from the second load's
        // first provider.
        assertEquals(3, errors)
    }

    @Test
    fun offlineWaitsForTheConnection() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        // A null active network makes the device appear offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        AppOpenAdLoadTask(owner).start()
        idle(20_000)
        // After 20 s there are still only the first round's 2 errors, so offline there is no timed
        // retry.
        assertEquals(2, errors)
        shadowOf(manager).setActiveNetworkInfo(online)
        // Calls every registered network callback, as the system would when a network comes up.
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idle(1000)
        // One more error 1 s later shows the load restarted after the connection returned.
        assertEquals(3, errors)
    }

    @Test
    fun timeoutLogsTheEvent() {
        // 500 ms is shorter than the 1 s a provider takes to answer, so the timeout ends the task
        // first.
        val task = AppOpenAdLoadTask(owner).apply { timeoutMs = 500 }
        task.start()
        idle(500)
        assertEquals("timeout", task.error!!.id)
        // The timeout is logged as the last line, with the result in braces.
        assertTrue(MpLogger.recentLines().last().endsWith("app_open_load {result=timeout}"))
    }
}
