/*
 * Checks that the native splash ad owner goes round its providers, ends a failed round with a
 * single finish event, and remembers the provider that filled. It does this through YoOptions,
 * which a new owner reads when it is created.
 */
package yo.lib.mp.model.ad

import ads.AdLoadResult
import ads.AdNetworkProvider
import app.main.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.core.options.YoOptions
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class NativeSplashAdOwnerTest {
    @After
    fun reset() {
        YoModel.ad = AdModel()
    }

    @Test
    fun roundRobinFromTheProviderThatFilled() {
        YoModel.ad = AdModel()
        // Clears the remembered provider, so loading begins at the head of the queue.
        YoOptions.setLastNativeSplashAdProviderId(null)
        val context = RuntimeEnvironment.getApplication()
        val owner = NativeSplashAdOwner(context, "unit")
        val results = ArrayList<AdLoadResult?>()
        owner.onLoadFinish.add { results.add(it) }
        owner.load()
        idle(1000)
        // One second in, only one provider has failed, and no finish event has been sent yet.
        assertTrue(results.isEmpty())
        idle(1000)
        // A single event after 2 s: a round in which every provider fails ends with one result
        // carrying error code 3.
        assertEquals(3, results.single()!!.errorCode)
        assertFalse(owner.isLoaded)

        (YoModel.ad.composeAdProviderQueue()[1] as AdNetworkProvider).fill = true
        owner.load()
        idle(2000)
        // The second load finishes with code 0 within 2 s.
        assertEquals(0, results[1]!!.errorCode)
        assertTrue(owner.isLoaded)
        assertEquals("yandex", owner.adProvider!!.id)
        // A new owner starts from the provider that filled last time, which is read back from the
        // stored option.
        assertEquals("yandex", NativeSplashAdOwner(context, "unit").currentAdProvider.id)
    }
}
