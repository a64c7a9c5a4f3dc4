/*
 * Checks that option setters write options.json in the app's files directory and announce changes
 * on YoOptions.onChange. The tests read the file back as JSON, so they check what is persisted,
 * not only what is held in memory.
 */
package yo.core.options

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OptionsStoreTest {
    /**
     * Reads options.json again on each call, so every check sees the current file.
     */
    private fun readFile() =
        Json.parseToJsonElement(File(RuntimeEnvironment.getApplication().filesDir, "options.json").readText()).jsonObject

    @Test
    fun setterWritesTheFileAndAnnouncesTheChange() {
        var changes = 0
        val listener: () -> Unit = { changes++ }
        YoOptions.onChange.add(listener)
        // Adding one guarantees the value changes, whatever count earlier runs left behind.
        LaunchStats.setLaunchCount(LaunchStats.getLaunchCount() + 1)
        val count = LaunchStats.getLaunchCount()
        // Setting the value it already has should not be announced. That is why exactly 1 change
        // is expected.
        LaunchStats.setLaunchCount(count)
        YoOptions.onChange.remove(listener)
        assertEquals(1, changes)
        // The count is stored nested, under launchStats.launchCount.
        assertEquals(count, readFile()["launchStats"]!!.jsonObject["launchCount"]!!.jsonPrimitive.long)
    }

    @Test
    fun aClearedValueLeavesTheFile() {
        YoOptions.setLastRewardedAdProviderId("admob")
        YoOptions.apply()
        // Setting null and applying removes the key from the file instead of writing a null.
        YoOptions.setLastRewardedAdProviderId(null)
        YoOptions.apply()
        assertFalse(readFile().containsKey("lastRewardedAdProviderId"))
    }
}
