package i18n

import java.text.DateFormatSymbols

/**
 * Names in the current locale.
 */
object DateNames {
    /**
     * January first.
     */
    fun getMonthNames(): Array<String> = DateFormatSymbols.getInstance().months.copyOf(12).requireNoNulls()

    /**
     * Sunday first.
     */
    fun getWeekdayNames(): Array<String> = DateFormatSymbols.getInstance().weekdays.copyOfRange(1, 8)
}
