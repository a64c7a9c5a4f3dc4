package time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Times are milliseconds: GMT ones since the epoch, local ones shifted by the zone offset so that
 * local midnights are whole days. A Long has no NaN: 0, where the callers' fields start, stands
 * for an unset time.
 */
object TimeUtils {
    private const val UNSET = 0L
    const val DAY_MS = 86400000L
    private const val LOCAL_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    private const val GMT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private val utc = TimeZone.getTimeZone("UTC")

    fun now(): Long = System.currentTimeMillis()

    fun gmtNow(): Long = System.currentTimeMillis()

    fun localNow(): Long {
        val gmt = gmtNow()
        return gmt + TimeZone.getDefault().getOffset(gmt)
    }

    fun isNaN(time: Long): Boolean = time == UNSET

    fun isUnset(time: Long): Boolean = time == UNSET

    fun getDay(time: Long): Long = Math.floorDiv(time, DAY_MS)

    fun formatTime(time: Long): String = if (isNaN(time)) "NaN" else format(time, LOCAL_PATTERN)

    fun timeToString(time: Long): String? = if (isNaN(time)) null else format(time, LOCAL_PATTERN)

    fun parseTime(text: String?): Long = if (text == null) UNSET else parse(text, LOCAL_PATTERN)

    fun formatTimestamp(gmt: Long): String? = if (isNaN(gmt)) null else format(gmt, GMT_PATTERN)

    fun parseTimestamp(text: String?): Long = if (text == null) UNSET else parse(text, GMT_PATTERN)

    fun formatGmt(gmt: Long): String? = formatTimestamp(gmt)

    fun parseGmt(text: String?): Long = parseTimestamp(text)

    /**
     * Midnight GMT of the date; [month] counts from 1.
     */
    fun makeGmt(year: Int, month: Int, day: Int): Long {
        val c = calendar()
        c.clear()
        c.set(year, month - 1, day)
        return c.timeInMillis
    }

    /**
     * Counts from 0 (January).
     */
    fun getMonth(time: Long): Int = calendar(time).get(Calendar.MONTH)

    fun getDayOfMonth(time: Long): Int = calendar(time).get(Calendar.DAY_OF_MONTH)

    /**
     * Counts from 1 (Sunday) to 7 (Saturday).
     */
    fun getDayOfWeek(time: Long): Int = calendar(time).get(Calendar.DAY_OF_WEEK)

    private fun calendar(): Calendar = Calendar.getInstance(utc, Locale.US)

    private fun calendar(time: Long): Calendar = calendar().apply { timeInMillis = time }

    private fun formatter(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = utc }

    private fun format(time: Long, pattern: String): String = formatter(pattern).format(time)

    private fun parse(text: String, pattern: String): Long = formatter(pattern).parse(text)!!.time
}
