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

    init {
        YoOptions.attach(this)
    }

    fun getLaunchCount(): Long = launchCount

    fun getLastStopTime(): Long = stopTime

    fun setLaunchCount(value: Long) {
        invalidateOnChange(launchCount, value)
        launchCount = value
        YoOptions.apply()
    }

    fun setSessionCount(value: Long) {
        invalidateOnChange(sessionCount, value)
        sessionCount = value
        YoOptions.apply()
    }

    fun setStopTime(value: Long) {
        invalidateOnChange(stopTime, value)
        stopTime = value
        YoOptions.apply()
    }

    fun setDestroyTime(value: Long) {
        invalidateOnChange(destroyTime, value)
        destroyTime = value
        YoOptions.apply()
    }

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
