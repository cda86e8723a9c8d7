/*
 * Formats a timestamp relative to now: today and yesterday get localized HH:mm formats, other
 * dates this year MM/dd HH:mm, and other years add yyyy.
 */
package app.common

import android.text.format.DateUtils
import com.valdanor.tormero.common.R
import com.valdanor.pinduoduo.tracker.ImStrings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

internal fun formatTime(timeInMillis: Long): String {
    val dateToday = Date()
    val timestamp = Date(timeInMillis)

    return when {
        isSameDay(dateToday, timestamp) ->
            ImStrings.getFormattedString(R.string.common_today_format, SimpleDateFormat("HH:mm").format(Date(timeInMillis)))

        // Yesterday is the calendar day of now minus 24 hours, e.g. at 10:00 today, 23:59 of the
        // previous day matches.
        isSameDay(Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS), Date(timeInMillis)) ->
            ImStrings.getFormattedString(R.string.common_yesterday_format, SimpleDateFormat("HH:mm").format(Date(timeInMillis)))

        else -> {
            val now = System.currentTimeMillis()
            val dateCurr = Date(now)
            val dateNext = Date(timeInMillis)

            val calendarCurr = Calendar.getInstance()
            val calendarNext = Calendar.getInstance()
            calendarCurr.time = dateCurr
            calendarNext.time = dateNext

            // Only YEAR is compared, so a timestamp from a later year also gets the full
            // yyyy/MM/dd form.
            if (calendarCurr[Calendar.YEAR] == calendarNext[Calendar.YEAR])
                SimpleDateFormat("MM/dd HH:mm").format(Date(timeInMillis))
            else
                SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(timeInMillis))
        }
    }
}

fun isSameDay(date1: Date?, date2: Date?): Boolean {
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    // Calendar.setTime throws on a null Date, so both arguments must be non-null despite the
    // nullable types.
    calendar1.time = date1
    calendar2.time = date2

    val sameYear = calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
    val sameDay = calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
    return sameYear && sameDay
}
