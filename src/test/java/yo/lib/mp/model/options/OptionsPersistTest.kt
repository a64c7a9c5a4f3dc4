/*
 * Checks how DebugOptions and UiOptions read JSON with defaults, write back only what differs from
 * those defaults, and announce changes once per apply(). write() shows what each node would save.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.MpLogger
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class OptionsPersistTest {
    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    /**
     * A LinkedHashMap keeps keys in the order the node writes them.
     */
    private fun write(node: yo.core.options.OptionsNode) = LinkedHashMap<String, JsonElement>().also { node.writeJson(it) }

    @Test
    fun debugOptionsReadDefaultsAndWriteBack() {
        DebugOptions.readJson(json("""{"panel":true,"isSplashAdsDisabled":true,
            "parallax":{"quality":2,"radius":{"x":1.5,"y":-2}}}"""))
        // The key "panel" sets isPanelVisible. Keys that are absent keep their defaults, and
        // isDebugMode follows MpLogger.rd.
        assertTrue(DebugOptions.isPanelVisible)
        assertFalse(DebugOptions.isA)
        assertEquals(MpLogger.rd, DebugOptions.isDebugMode)
        assertEquals(15, DebugOptions.minHoursToFillScreen)
        assertTrue(DebugOptions.Parallax.speedRps.isNaN())

        var out = write(DebugOptions)
        assertEquals(JsonPrimitive(true), out["isSplashAdsDisabled"])
        // isSplashAdsDisabled is written only while true, and the absent "a" flag is not written
        // at all.
        assertFalse(out.containsKey("a"))
        val parallax = out["parallax"] as JsonObject
        assertEquals(JsonPrimitive(2), parallax["quality"])
        // The integer -2 comes back written as the float -2.0.
        assertEquals(json("""{"x":1.5,"y":-2.0}"""), parallax["radius"])

        // A read without "radius" keeps the point; a change is announced once by apply().
        DebugOptions.readJson(json("""{"parallax":{}}"""))
        assertEquals(-2f, DebugOptions.Parallax.radius!!.coords[1])
        // Applies the changes made by the reads first, so the counter below starts from a clean
        // state.
        DebugOptions.apply()
        var changes = 0
        DebugOptions.onChange.add { changes++ }
        DebugOptions.isSplashAdsDisabled = false
        DebugOptions.apply()
        DebugOptions.Parallax.quality = -1
        DebugOptions.apply()
        // Neither of these two edits is announced by apply().
        assertEquals(0, changes)
        DebugOptions.Parallax.isEnabled = true
        DebugOptions.apply()
        DebugOptions.apply()
        // Enabling parallax is announced once. The second apply() has nothing new to announce.
        assertEquals(1, changes)
        out = write(DebugOptions)
        // Set back to false, the flag is dropped from the output.
        assertFalse(out.containsKey("isSplashAdsDisabled"))
    }

    @Test
    fun uiOptionsReadDefaultsAndWriteBack() {
        // A 400 by 900 dp screen is the tall phone case.
        RuntimeEnvironment.setQualifiers("w400dp-h900dp")
        UiOptions.readJson(json("""{"lastGeoLandscapeBindingRequestTimestamp":"2024-03-01T10:00:00.000Z",
            "hud":{"visible":false,"landscapeOrganizer":{"lastGeoLocationId":"c1"},"inspector":{"pageChanged":true}}}"""))
        assertTrue(UiOptions.toShowCopyrightBar)
        // The ISO timestamp string is read as epoch milliseconds.
        assertEquals(1709287200000L, UiOptions.lastGeoLandscapeBindingRequestTimestamp)
        // hud.visible is stored in the settings under "ui.hud.visible", not in the node.
        assertFalse(YoModel.getSettings().getBoolean("ui.hud.visible", true))
        // The JSON key lastGeoLocationId fills lastGeoLocationCityId.
        assertEquals("c1", UiOptions.hud.landscapeOrganizer.lastGeoLocationCityId)
        // A tall phone shows the inspector by default.
        assertTrue(UiOptions.hud.inspector.isVisible)
        assertTrue(UiOptions.hud.locationSearchController.isKeyboardVisible)

        val out = write(UiOptions)
        assertFalse(out.containsKey("toShowCopyrightBar"))
        assertEquals(JsonPrimitive("2024-03-01T10:00:00.000Z"), out["lastGeoLandscapeBindingRequestTimestamp"])
        // The hud output carries the inspector's visibility, an empty search controller and the
        // city id. It has no "visible" key, because that value lives in the settings.
        assertEquals(json("""{"inspector":{"visible":true,"pageChanged":true},"locationSearchController":{},
            "landscapeOrganizer":{"lastGeoLocationId":"c1"}}"""), out["hud"])

        // Without "visible" the stored setting stands.
        UiOptions.readJson(json("""{}"""))
        assertFalse(UiOptions.hud.isVisible)
        // Without the key, the city id is cleared to null on this read.
        assertNull(UiOptions.hud.landscapeOrganizer.lastGeoLocationCityId)
    }
}
