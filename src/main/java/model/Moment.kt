/*
 * Stores a pending GMT value: each setter marks a change, and apply() dispatches onChange once for
 * all changes since the last apply. The getters convert through the location's time zone on every
 * read.
 */
package model

import rs.core.event.EventDispatcher
import time.TimeUtils
import yo.lib.mp.model.location.Location

/**
 * The time shown: live (now) or a fixed GMT time; local times are in the location's time zone.
 * Setters take effect at apply().
 */
class Moment(private val location: Location) {
    val onChange = EventDispatcher()

    /**
     * 0 while live.
     */
    private var gmt = 0L

    /**
     * Set only when a setter actually changed gmt, so apply() with nothing changed dispatches
     * nothing.
     */
    private var isInvalid = false

    @get:JvmName("isLiveValue")
    val isLive: Boolean
        get() = gmt == 0L

    val time: Long
        get() = if (isLive) TimeUtils.gmtNow() else gmt

    val localTime: Long
        get() = toLocal(time)

    val isToday: Boolean
        get() = TimeUtils.getDay(localTime) == TimeUtils.getDay(toLocal(TimeUtils.gmtNow()))

    val isTomorrow: Boolean
        get() = TimeUtils.getDay(localTime) == TimeUtils.getDay(toLocal(TimeUtils.gmtNow())) + 1

    fun isLive(): Boolean = isLive

    fun setGmt(value: Long) {
        set(value)
    }

    /**
     * Subtracts the zone offset found at value minus the raw offset; local 12:00 at UTC+2 without
     * DST gives 10:00 GMT.
     */
    fun setLocalTime(value: Long) {
        val zone = location.info.timeZone
        set(value - zone.getOffset(value - zone.rawOffset))
    }

    fun setLive() {
        set(0L)
    }

    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        onChange.dispatch()
    }

    private fun set(value: Long) {
        if (gmt == value) return
        gmt = value
        isInvalid = true
    }

    private fun toLocal(gmt: Long): Long = gmt + location.info.timeZone.getOffset(gmt)
}
