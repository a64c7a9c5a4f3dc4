/*
 * Keeps launch and session counts and the last stop and destroy times in the "launchStats" object
 * of the options file. They are read when the object is first used, and each setter has the file
 * rewritten only when the new value differs.
 */
package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonUtils

/**
 * Launch and session counters and the times of the last stop and destroy.
 */
object LaunchStats : OptionsNode("launchStats") {
    private var launchCount = 0L
    private var sessionCount = 0L
    private var stopTime = 0L
    private var destroyTime = 0L

    /**
     * Attaching reads this node's saved values, reading the file first if no node has done so yet.
     */
    init {
        YoOptions.attach(this)
    }

    fun getLaunchCount(): Long = launchCount

    fun getLastStopTime(): Long = stopTime

    /**
     * Callers pass the whole new count; this does not add one.
     */
    fun setLaunchCount(value: Long) = setAndApply(::launchCount, value)

    fun getSessionCount(): Long = sessionCount

    fun setSessionCount(value: Long) = setAndApply(::sessionCount, value)

    fun setStopTime(value: Long) = setAndApply(::stopTime, value)

    fun setDestroyTime(value: Long) = setAndApply(::destroyTime, value)

    override fun doReadJson(json: JsonObject?) {
        launchCount = JsonUtils.getLong(json, "launchCount", 0L)
        sessionCount = JsonUtils.getLong(json, "sessionCount", 0L)
        stopTime = JsonUtils.getLong(json, "stopTime", 0L)
        destroyTime = JsonUtils.getLong(json, "destroyTime", 0L)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.setLong(parent, "launchCount", launchCount)
        JsonUtils.setLong(parent, "sessionCount", sessionCount)
        JsonUtils.setLong(parent, "stopTime", stopTime)
        JsonUtils.setLong(parent, "destroyTime", destroyTime)
    }
}
