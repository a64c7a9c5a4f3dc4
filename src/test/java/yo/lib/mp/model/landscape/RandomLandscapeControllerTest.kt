/*
 * Checks the random landscape controller against a local landscape server. It reads and writes its
 * state, downloads the next landscape once the current one is seen, switches at its scheduled
 * time, and records history. State passes through the landscape repo's options JSON: load() stores
 * it and starts the model, and written() reads back what the controller would save. idleUntil is
 * used for downloads, which finish on another thread, and idle is used for timed switches.
 */
package yo.lib.mp.model.landscape

import android.os.Looper.getMainLooper
import app.main.idle
import distribution.ServerHost
import host.YoHost
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import landscapeserver.LandscapeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.core.MpLogger
import time.TimeUtils
import yo.activity.MainActivity
import yo.lib.mp.model.LandscapeManager
import yo.lib.mp.model.YoModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RandomLandscapeControllerTest {
    /**
     * Landscape ids are full URLs built on the server domain, which startServer points at
     * localhost.
     */
    private val base get() = "http://landscape." + ServerHost.getDomain() + "/l/"

    @Before
    fun startServer() {
        // Starts the stub server and routes ServerHost to the port it returns.
        ServerHost.serverDomain = "localhost:" + LandscapeServer.start()
    }

    @After
    fun resetRd() {
        // Turns rd mode off again, since one test switches it on.
        MpLogger.rd = false
    }

    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    /**
     * Stores the landscape options and loads the model, as the app start does.
     */
    private fun load(options: String): RandomLandscapeController {
        YoModel.landscapeManager.repo.setOptionsJson(json(options))
        YoModel.afterLoad()
        return YoModel.landscapeManager.randomController
    }

    /**
     * Collects what the controller writes into a new map.
     */
    private fun written(c: RandomLandscapeController) = HashMap<String, JsonElement>().also { c.writeJson(it) }

    private fun switchTime(c: RandomLandscapeController) = TimeUtils.parseTime(written(c)["switchLocalTime"]!!.jsonPrimitive.content)

    /**
     * Runs the main looper up to 500 times, 10 ms apart, which is about 5 s, until the condition
     * holds. Otherwise the test fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun assertServed(id: String?) {
        // An id counts as served if it is the base URL followed by a line of the stub server's id
        // list.
        val ids = File("stubs/landscapeserver/landscape-ids.txt").readLines().map { base + it }
        assertTrue(id, id in ids)
    }

    @Test
    fun readsAndWritesItsState() {
        val state = json("""{"current":{"id":"a","seen":true},"next":{"id":"b"},"counter":4,
            "switchLocalTime":"2024-03-01T00:00:00.000","todayLandscapeDownloadCount":2,"history":[{"id":"h1"},{"id":"h2"}]}""")
        val manager = LandscapeManager()
        manager.repo.setOptionsJson(state)
        var c = RandomLandscapeController(manager).apply { readJson(); afterYoModelLoaded() }
        assertEquals("a", c.currentId)
        assertEquals(listOf("h1", "h2"), c.historyList)
        // Writing back produces exactly the JSON that was read, with nothing added and nothing
        // lost.
        assertEquals(state, JsonObject(written(c)))

        // The default landscape is not written.
        manager.repo.setOptionsJson(json("{}"))
        c = RandomLandscapeController(manager).apply { readJson(); afterYoModelLoaded() }
        // With no current landscape the controller falls back to base + "2469".
        assertEquals(base + "2469", c.currentId)
        assertFalse(written(c).containsKey("current"))

        manager.repo.setOptionsJson(json("""{"current":{"seen":true}}"""))
        // A current entry without an id is rejected as soon as it is read.
        val e = assertThrows(IllegalStateException::class.java) { RandomLandscapeController(manager).readJson() }
        assertEquals("current id is null", e.message)
    }

    @Test
    fun seeingCurrentDownloadsNextAndSchedulesSwitchAtMidnight() {
        val c = load("{}")
        // seeCurrent returns the current id and marks it seen, which starts the download of the
        // next one.
        assertEquals(base + "2469", c.seeCurrent())
        idleUntil { c.nextId != null }
        assertServed(c.nextId)
        // The finished download is counted for the day.
        assertEquals("1", written(c)["todayLandscapeDownloadCount"]!!.jsonPrimitive.content)
        val untilSwitch = switchTime(c) - TimeUtils.localNow()
        // The switch time is a whole multiple of a day and lies within the next 24 h, which makes
        // it the next midnight.
        assertEquals(0L, switchTime(c) % 86400000L)
        assertTrue(untilSwitch in 1..86400000L)

        c.onNextReady(base + "2470")
        c.onNextReady(base + "2471")
        // Two more ready landscapes bring the day's count to 3, which is logged as too many.
        assertTrue(MpLogger.recentLines().any { "Too many landscape downloads today" in it && "todayLandscapeDownloadCount=3" in it })

        idle(untilSwitch)
        // At the switch, the most recently readied id, 2471, becomes current. A new download then
        // starts.
        assertEquals(base + "2471", c.currentId)
        idleUntil { c.nextId != null }
    }

    @Test
    fun switchAtItsTimeMovesCurrentToHistoryAndDownloadsNext() {
        MpLogger.rd = true
        // Seven history entries.
        val history = (1..7).joinToString(",") { """{"id":"h$it"}""" }
        // The switch is scheduled 1 s from now.
        val soon = TimeUtils.timeToString(TimeUtils.localNow() + 1000)
        val c = load("""{"current":{"id":"a","seen":true},"next":{"id":"b"},"counter":4,
            "switchLocalTime":"$soon","history":[$history]}""")
        var switches = 0
        c.onSwitch.add { switches++ }
        idle(1000)
        assertEquals(1, switches)
        assertEquals("b", c.currentId)
        assertEquals(5L, c.counter)
        // The counter goes from 4 to 5, and the next landscape becomes current. The old current
        // one joins the end of the history, and h1 drops off the front, so 7 entries remain.
        assertEquals((2..7).map { "h$it" } + "a", c.historyList)
        // In rd the next switch is at the next full minute.
        assertEquals(0L, switchTime(c) % 60000L)
        assertTrue(switchTime(c) - TimeUtils.localNow() in 1..60000L)
        idleUntil { c.nextId != null }
        assertServed(c.nextId)

        val unseen = load("""{"current":{"id":"a"},"next":{"id":"b"}}""")
        // Switching is not allowed while the current landscape is unseen, or when there is no next
        // one.
        assertEquals("current is not seen yet", assertThrows(IllegalStateException::class.java) { unseen.switchLandscape() }.message)
        val noNext = load("""{"current":{"id":"a","seen":true}}""")
        assertEquals("nextId is null unexpectedly", assertThrows(IllegalStateException::class.java) { noNext.switchLandscape() }.message)
    }

    @Test
    fun appStartCreatesAndStartsControllerWhoseStateIsSavedOnApply() {
        // The switch time stored here is already in the past.
        YoModel.landscapeManager.repo.setOptionsJson(json("""{"current":{"id":"a","seen":true},"next":{"id":"b"},
            "switchLocalTime":"2024-03-01T00:00:00.000"}"""))
        // As in a new process, the host's first whenReady loads the model.
        YoHost::class.java.getDeclaredField("isLoaded").apply { isAccessible = true }.setBoolean(YoHost, false)
        // Building the activity runs the app start, which loads the model and starts the
        // controller.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A switch time already past switches as soon as the controller starts.
        val c = YoModel.landscapeManager.randomController
        // The past switch time has already moved "b" to current. The saved JSON holds it without
        // the seen flag, and holds "a" as the only history entry.
        assertEquals("b", c.currentId)
        var saved = YoModel.landscapeManager.repo.getOptionsJson()
        assertEquals(json("""{"id":"b"}"""), saved["current"])
        assertEquals(Json.parseToJsonElement("""[{"id":"a"}]"""), saved["history"])
        idleUntil { c.nextId != null }
        saved = YoModel.landscapeManager.repo.getOptionsJson()
        // The next landscape, once downloaded, is saved too.
        assertEquals(c.nextId, (saved["next"] as JsonObject)["id"]!!.jsonPrimitive.content)
    }
}
