/*
 * These helpers format item dates as Czech day-month-year text and build calendar insert intents.
 * Both follow one rule: a date whose hour and minute are both zero is a whole day.
 * getFormattedDate and addToCalIntent both depend on hasTime, so changing it changes the display
 * and the all-day flag together.
 */
package cz.jalmevel.cityguide.utils

import android.content.Intent
import android.provider.CalendarContract
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Date
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CityguideDateUtils {

    /**
     * A new formatter is built on each call, because SimpleDateFormat instances are not
     * thread-safe.
     */
    private fun fmt(pattern: String) = SimpleDateFormat(pattern, Locale("cs", "CZ"))

    /**
     * Reads the hour and minute in the default time zone. Seconds are ignored, so 00:00:30 still
     * counts as a whole day.
     */
    private fun hasTime(d: java.util.Date): Boolean =
        Calendar.getInstance().apply { time = d }.let { it.get(Calendar.HOUR_OF_DAY) != 0 || it.get(Calendar.MINUTE) != 0 }

    private fun sameDay(a: java.util.Date, b: java.util.Date) = fmt("yyyyMMdd").format(a) == fmt("yyyyMMdd").format(b)

    /**
     * "5. 6. 2024 18:00 – 20:00", "5. 6. 2024 – 7. 6. 2024" or "5. 6. 2024"; times are shown only
     * when set (midnight counts as a whole day).
     */
    fun getFormattedDate(date: Date): String {
        // With no start, an end alone gives "do " plus that end; with neither, the result is an
        // empty string.
        val start = date.startDate ?: return date.endDate?.let { "do " + format(it) } ?: ""
        val end = date.endDate
        return when {
            end == null || end == start -> format(start)
            // Example: 18:00 to 20:00 on one day appends " – 20:00". A midnight end on the start's
            // day appends nothing.
            sameDay(start, end) -> format(start) + if (hasTime(end)) " – " + fmt("H:mm").format(end) else ""
            else -> format(start) + " – " + format(end)
        }
    }

    private fun format(d: java.util.Date) = fmt(if (hasTime(d)) "d. M. yyyy H:mm" else "d. M. yyyy").format(d)

    /** Calendar insert of the item's date; null when the date has no start. */
    fun addToCalIntent(item: ItemFull, date: Date): Intent? {
        val start = date.startDate ?: return null
        val end = date.endDate ?: start
        // The event is all-day only when neither end has a time. A missing end reuses the start,
        // which gives a zero-length event.
        val allDay = !hasTime(start) && !hasTime(end)
        return Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, item.title ?: "")
            .putExtra(CalendarContract.Events.EVENT_LOCATION, item.place ?: "")
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.time)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.time)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
    }
}
