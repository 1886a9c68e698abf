package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date

object DateUtils {

    /** True when today is the day of [date] or a later day. */
    fun isSameOrAfter(date: Date): Boolean = !startOfDay(Date()).before(startOfDay(date))

    private fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}
