package time

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Tells whether the calendar has entered a new season (December, March, June, September) since a
 * given time.
 */
class SeasonTimeCheck(private val now: () -> Long) {
    fun isChangedSince(time: Long): Boolean = seasonStart(now()) > time

    private fun seasonStart(at: Long): Long {
        val zone = ZoneId.systemDefault()
        val date = Instant.ofEpochMilli(at).atZone(zone).toLocalDate()
        val month = date.monthValue
        val startMonth = if (month == 12 || month < 3) 12 else month - month % 3
        val year = if (month < 3) date.year - 1 else date.year
        return LocalDate.of(year, startMonth, 1).atStartOfDay(zone).toInstant().toEpochMilli()
    }

    companion object {
        val default = SeasonTimeCheck { System.currentTimeMillis() }
    }
}
