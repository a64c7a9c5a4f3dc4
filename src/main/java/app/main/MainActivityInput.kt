/*
 * Reads the location id, the live flag and two time strings from a launch intent into fields that
 * only parse can set.
 */
package app.main

import android.content.Intent
import time.TimeUtils
import yo.activity.YoActivityInputException
import java.text.ParseException

/**
 * The moment and location a launch intent asks for. Times are 0 when not given.
 */
class MainActivityInput {
    var gmt = 0L
        private set
    var localTime = 0L
        private set
    var live = false
        private set
    var locationId: String? = null
        private set

    /**
     * Fields parsed before a malformed one keep their values.
     */
    fun parse(intent: Intent) {
        locationId = intent.getStringExtra(EXTRA_LOCATION_ID)
        live = intent.getBooleanExtra(EXTRA_LIVE, false)
        // Parsed in order, so a bad GMT throws after locationId and live are set, and localTime
        // keeps its old value.
        gmt = parseTime(intent.getStringExtra(EXTRA_GMT), true)
        localTime = parseTime(intent.getStringExtra(EXTRA_LOCAL_TIME), false)
    }

    private fun parseTime(text: String?, isGmt: Boolean): Long {
        try {
            return if (isGmt) TimeUtils.parseGmt(text) else TimeUtils.parseTime(text)
        } catch (e: ParseException) {
            // A ParseException becomes YoActivityInputException carrying the bad text, while other
            // exceptions pass through unchanged.
            throw YoActivityInputException("Bad time: $text")
        }
    }

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
        const val EXTRA_LIVE = "live"
        const val EXTRA_GMT = "gmt"
        const val EXTRA_LOCAL_TIME = "localTime"
    }
}
