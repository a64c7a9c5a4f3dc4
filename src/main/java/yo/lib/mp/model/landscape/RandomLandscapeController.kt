/*
 * Tracks which landscape is current, which downloaded landscape comes next, and the local-time
 * moment when the next one replaces the current. readJson restores this state from the manager's
 * options JSON, and writeJson saves it. afterYoModelLoaded supplies a default current id.
 * seeCurrent marks the current landscape as seen, fixes its switch time and asks for a download
 * when no next landscape exists. onNextReady stores the downloaded id and schedules the switch,
 * which switchLandscape carries out before requesting the next download. Once initialised is set,
 * changing any observed property calls manager.invalidate.
 */
package yo.lib.mp.model.landscape

import platform.ThreadAssert
import distribution.ServerHost
import log.Log
import platform.Platform
import time.TimeUtils
import time.Timer
import util.Delegates
import kotlin.random.Random
import rs.core.MpLogger
import rs.core.p
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.core.json.JsonUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import yo.lib.mp.model.LandscapeManager

open class RandomLandscapeController(private var manager: LandscapeManager) {

    /**
     * Stays null until afterYoModelLoaded or _readJson fills it in, and the currentId getter
     * throws while it is null.
     */
    private var _currentId: String? by Delegates.observable(null) { invalidate() }
    /**
     * Stays false until _readJson has run, so any earlier property change does not reach
     * manager.invalidate.
     */
    private var initialised = false
    var counter: Long by Delegates.observable(0L) { invalidate() }
    private var currentSeen: Boolean by Delegates.observable(false) { invalidate() }
    var nextId: String? by Delegates.observable(null) { invalidate() }

    /**
     * When the old and new values fall on different days according to TimeUtils.getDay, the daily
     * download count goes back to 0.
     */
    private var switchLocalTime: Long by Delegates.observableChange(0L) { oldValue: Long, newValue: Long ->
        if (TimeUtils.getDay(oldValue) != TimeUtils.getDay(newValue)) {
            todayLandscapeDownloadCount = 0
        }
        invalidate()
    }
    /**
     * onNextReady increments this, and outside rd mode a third download on the same day logs an
     * error.
     */
    private var todayLandscapeDownloadCount: Long by Delegates.observable(0L) { invalidate() }
    /**
     * This is the GMT time before which the next download should not start. It is written by
     * onTickSwitch and read by computeNextLoadDelayMs, and its initial 0 lies in the past, which
     * gives a delay of 0.
     */
    private var nextLoadGmt = 0L
    @JvmField
    val onSwitch = EventDispatcher()
    private val switchTimer = Timer(TimeUtils.DAY_MS, 1)
    /**
     * This is the period of the switch grid: one day normally, or 60000 ms in rd mode.
     */
    private var landscapeSwitchDelayMs = TimeUtils.DAY_MS
    private lateinit var  defaultCurrentId: String


    init {
        if (MpLogger.rd) {
            landscapeSwitchDelayMs = 60000L
        }
    }
    private val onTickSwitch =
        EventListener<Timer> {
                p("RandomLandscapeController.onTickSwitch()")
                if (nextId == null) {
                    p("RandomLandscapeController, nextId is null, skipped")
                    return@EventListener
                }
                // Randomized delay before the next download
                val delayMs =
                    ((if (MpLogger.rd) {
                        landscapeSwitchDelayMs / 12
                    } else {
                        7200000L
                    }) * Random.nextDouble()).toLong()

                p("RandomLandscapeController.onTickSwitch(), nextLoadDelayMs=" + delayMs)
                // This is stored before switchLandscape runs, so the computeNextLoadDelayMs call
                // inside it sees the new value.
                nextLoadGmt =  TimeUtils.gmtNow() + delayMs
                switchLandscape()
            }

    var currentId: String
        get() = checkNotNull(_currentId)
        set(value) {
            _currentId = value
        }

    /**
     * The base version ignores nextLoadDelayMs and starts the manifest download task right away.
     */
    open fun doScheduleNextDownload(nextLoadDelayMs: Long) {
        DownloadRandomLandscapeManifestTask().start()
    }
    fun afterYoModelLoaded() {
        defaultCurrentId =
            "http://landscape." + ServerHost.getDomain() + "/l/2469"
        // This only applies when _readJson did not restore a current id.
        if (_currentId == null) {
            currentId = defaultCurrentId
        }
    }

    /**
     * Returns GMT delay in milliseconds for the next load
     */
    private fun computeNextLoadDelayMs(): Long {
        // The result is 0 in test mode, when nextLoadGmt is NaN, or when that time has passed. A
        // target more than a day ahead is logged and replaced by landscapeSwitchDelayMs. A target
        // 90 s ahead gives 90000.
        if (Platform.isTestMode()) return 0
        val nextLoadGmt = nextLoadGmt
        if (TimeUtils.isNaN(nextLoadGmt)) return 0
        val nowGmt = TimeUtils.gmtNow()
        val deltaMs: Long = nextLoadGmt - nowGmt
        if (deltaMs < 0) return 0
        if (deltaMs > TimeUtils.DAY_MS) {
            Log.setParam("delayMs", deltaMs)
            Log.error(IllegalStateException("delay exceeds a day, replaced with regular delay"))
            return landscapeSwitchDelayMs
        }
        return deltaMs
    }

    /**
     * It is always bound to local time.
     */
    private fun findNextSwitchLocalTime(): Long {
        val now = TimeUtils.localNow()
        // This rounds up to the next multiple of the period, and an exact multiple still moves a
        // full period ahead. With a period of 60000, 125000 becomes 180000, and 120000 also
        // becomes 180000.
        val result = (now + landscapeSwitchDelayMs) / landscapeSwitchDelayMs * landscapeSwitchDelayMs
        p(
            "findNextSwitchLocalTime(), localNow=" + TimeUtils.formatTime(now)
                    + ", result=" + TimeUtils.formatTime(result) + ", landscapeSwitchDelayMs=" + landscapeSwitchDelayMs
        )
        return result
    }

    private fun readHistory(json: JsonObject) {
        // The list is cleared first so that a later read replaces the old entries. Items without a
        // string id are skipped.
        historyList.clear()
        val items = JsonUtils.getArray(json, "history")
        if (items != null) {
            for (i in 0 until items.size) {
                val item = JsonUtils.getString(items[i], "id")
                if (item != null) {
                    historyList.add(item)
                }
            }
        }
    }

    private fun scheduleSwitch(delayMs: Long) {
        if (!currentSeen) {
            throw IllegalStateException("current is not seen yet")
        }
        p("RandomLandscapeController scheduleSwitch(), delay.sec=${delayMs.toFloat()/1000}")
        switchTimer.setDelay(delayMs)
        switchTimer.start()
    }

    private fun _readJson(json: JsonObject) {
        val current: JsonObject? = JsonUtils.getObject(json, "current")
        if (current != null) {
            // A current object without an id throws. A missing current object leaves the existing
            // id unchanged.
            val currentId = JsonUtils.getString(current, "id") ?: throw IllegalStateException("current id is null")
            this.currentId = currentId
            currentSeen = JsonUtils.getBoolean(current, "seen", false)
        }
        // This is reset first, so a missing next object clears any earlier value.
        nextId = null
        val next = JsonUtils.getObject(json, "next")
        if (next != null) {
            nextId = JsonUtils.getString(next, "id")
        }
        // This is set before the remaining fields, so assigning counter, switchLocalTime and the
        // daily count calls manager.invalidate.
        initialised = true
        counter = JsonUtils.getLong(json, "counter", 0L)
        switchLocalTime = TimeUtils.parseTime(JsonUtils.getString(json, "switchLocalTime"))
        todayLandscapeDownloadCount = JsonUtils.getLong(json, "todayLandscapeDownloadCount", 0L)
        readHistory(json)
    }

    fun readJson() {
        _readJson(manager.repo.getOptionsJson())
    }

    fun start() {
        p("RandomLandscapeController.start()")
        // The listener is attached even when no next id exists yet, so that a switch scheduled
        // later by onNextReady is still handled.
        switchTimer.onTick.add(onTickSwitch)
        if (nextId == null) {
            return
        }
        updateSwitch()
    }

    private fun updateSwitch() {
        p("RandomLandscapeController.updateSwitch(), switchLocalTime=${TimeUtils.formatTime(switchLocalTime)}, currentSeen=${currentSeen}, nextId=${nextId}")
        // A switch needs both conditions: the current landscape has been seen, and a next one is
        // available.
        if (!currentSeen || nextId == null) return

        if (TimeUtils.isNaN(switchLocalTime)) {
            p("RandomLandscapeController.updateLandscape() before switchLandscape(), because switchLocalTime is NaN")
            switchLandscape()
            return
        }
        val time = TimeUtils.localNow()
        var delta: Long = switchLocalTime - time
        // An overdue switch happens immediately. A delay longer than one day is logged and cut to
        // DAY_MS.
        if (delta <= 0) {
            p("RandomLandscapeController.updateLandscape() before switchLandscape(), because delta is negative, delta=$delta")
            switchLandscape()
            return
        }
        if (delta > TimeUtils.DAY_MS) {
            Log.error(IllegalStateException("delta is longer than 24 hours, rescheduled"))
            delta = TimeUtils.DAY_MS
        }
        scheduleSwitch(delta)
    }

    fun onNextReady(landscapeId: String) {
        p("RandomLandscapeController.onNextReady(), landscapeId=$landscapeId")
        nextId = landscapeId
        todayLandscapeDownloadCount++
        if (!MpLogger.rd && todayLandscapeDownloadCount > 2) {
            Log.setParam("todayLandscapeDownloadCount", todayLandscapeDownloadCount)
            Log.error(IllegalStateException("Too many landscape downloads today"))
        }
        // manager.apply runs before updateSwitch, which may switch landscapes immediately.
        manager.apply()
        updateSwitch()
    }

    private fun invalidate() {
        if (initialised)  manager.invalidate()
    }

    private fun writeHistory(json: HashMap<String, JsonElement>) {
        val list = ArrayList<JsonObject>()
        for (id in this.historyList) {
            val item = LinkedHashMap<String, JsonElement>()
            JsonUtils.setString(item, "id", id)
            list.add(JsonObject(item))
        }
        JsonUtils.setElement(json, "history", JsonArray(list))
    }

    fun writeJson(map: HashMap<String, JsonElement>) {
        // The default landscape is not written
        if (currentId != defaultCurrentId) {
            val current = JsonUtils.getOrCreateMap(map, "current")
            JsonUtils.setString(current, "id", currentId)
            JsonUtils.setBoolean(current, "seen", currentSeen, false)
        }
        if (nextId != null) {
            val next = JsonUtils.getOrCreateMap(map, "next")
            JsonUtils.setString(next, "id", nextId)
        }
        JsonUtils.setLong(map, "counter", counter)
        JsonUtils.setString(map, "switchLocalTime", TimeUtils.timeToString(switchLocalTime))
        JsonUtils.setLong(map, "todayLandscapeDownloadCount", todayLandscapeDownloadCount)
        writeHistory(map)
    }

    /**
     * This is true only when the stored switch moment lies before the current local time.
     */
    fun isCurrentExpired(): Boolean {
        val now = TimeUtils.localNow()
        val delta: Long = switchLocalTime - now
        return delta < 0
    }

    fun seeCurrent(): String {
        ThreadAssert.mainThread().check()
        p("RandomLandscapeController.seeCurrent(), currentId=$currentId, wasSeen=$currentSeen, rd=${MpLogger.rd}")
        // A download is requested whenever no next id exists, even if the current landscape was
        // already seen.
        if (nextId == null) {
            val nextLoadDelayMs = computeNextLoadDelayMs()
            p(
                "RandomLandscapeController.seeCurrent() before scheduleNextDownloadWorker() because nextId is null, nextLoadDelaySec=" + nextLoadDelayMs
                        .toFloat() / 1000
            )
            doScheduleNextDownload(nextLoadDelayMs)
        }
        if (!currentSeen) {
            currentSeen = true
            // An existing switch time is kept, so seeing the same landscape again does not move
            // its switch time.
            if (TimeUtils.isNaN(switchLocalTime)) {
                switchLocalTime = findNextSwitchLocalTime()
            }
        }
        manager.apply()
        updateSwitch()
        return currentId
    }

    fun switchLandscape() {
        ThreadAssert.mainThread().check()
        p("RandomLandscapeController.switchLandscape() selecting ${nextId}, old=${currentId}")
        if (!currentSeen) {
            throw IllegalStateException("current is not seen yet")
        }
        // Removing the id and adding it again moves it to the end without duplicates. At eight
        // entries, the oldest is dropped: [a..g] plus h becomes [b..h].
        historyList.remove(currentId)
        historyList.add(currentId)
        if (historyList.size > 7) {
            historyList.removeAt(0)
        }
        val nextId = nextId ?: throw IllegalStateException("nextId is null unexpectedly")

        currentId = nextId
        counter++
        currentSeen = false
        this.nextId = null
        // Stopping the timer prevents a pending tick from switching a second time.
        if (switchTimer.isRunning()) {
            switchTimer.stop()
        }

        // The new landscape gets the next grid time computed from now, and scheduleSwitch sets it
        // once this landscape is seen.
        switchLocalTime = findNextSwitchLocalTime()
        manager.apply()
        p("Before RandomLandscapeController.onSwitch.dispatch()")
        onSwitch.dispatch()
        val nextLoadDelayMs = computeNextLoadDelayMs()
        doScheduleNextDownload(nextLoadDelayMs)
    }

    /**
     * Holds the previously shown ids, oldest first and capped at seven by switchLandscape.
     * writeHistory and readHistory save and restore it in this order.
     */
    val historyList = ArrayList<String>(7)

}
