/*
 * Checks that MainActivityInput.parse stores each extra as it reads it, so a bad gmt value throws
 * after locationId is already kept, and that the same instance can parse again afterwards.
 */
package app.main

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import time.TimeUtils
import yo.activity.YoActivityInputException

@RunWith(RobolectricTestRunner::class)
class MainActivityInputTest {
    @Test
    fun badTimeThrowsButKeepsFieldsParsedBefore() {
        val input = MainActivityInput()
        val intent = Intent().putExtra("locationId", "2643743").putExtra("gmt", "yesterday")

        assertThrows(YoActivityInputException::class.java) { input.parse(intent) }
        assertEquals("2643743", input.locationId)
        // gmt stays 0L because the unparsable "yesterday" was never assigned.
        assertEquals(0L, input.gmt)

        val gmt = TimeUtils.makeGmt(2024, 3, 1)
        // The same instance is reused to show a failed parse leaves it usable, and formatGmt
        // followed by parse must give back the same value.
        input.parse(Intent().putExtra("gmt", TimeUtils.formatGmt(gmt)))
        assertEquals(gmt, input.gmt)
    }
}
