/*
 * Checks that DateTypeConverter(false) turns a data date-time string into the expected local
 * calendar fields, and that the same moment written with a T separator parses to an equal Date.
 */
package cz.jalmevel.cityguide.data

import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class ConverterTest {
    @Test
    fun readsDataDates() {
        val date = DateTypeConverter(false).read("2024-06-05 18:30:00")!!
        val cal = Calendar.getInstance().apply { time = date }
        assertEquals(listOf(2024, Calendar.JUNE, 5, 18, 30), listOf(cal[Calendar.YEAR], cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH], cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE]))
        assertEquals(date, DateTypeConverter(false).read("2024-06-05T18:30:00"))
    }
}
