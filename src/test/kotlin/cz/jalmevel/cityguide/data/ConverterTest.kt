package cz.jalmevel.cityguide.data

import cz.jalmevel.et_importer.data.typeconverterxml.BooleanConverter
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import cz.jalmevel.et_importer.data.typeconverterxml.IntConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar

class ConverterTest {
    @Test
    fun strictThrowsAndLenientGivesNull() {
        assertEquals(42, IntConverter(true).read(" 42 "))
        assertNull(IntConverter(false).read("4x2"))
        assertNull(BooleanConverter(false).read("možná"))
        assertEquals(true, BooleanConverter(true).read("1"))
        assertThrows { IntConverter(true).read("4x2") }
        assertThrows { DateTypeConverter(true).read("2024-13-45") }
        assertNull(DateTypeConverter(false).read("2024-13-45"))
    }

    @Test
    fun readsDataDates() {
        val date = DateTypeConverter(true).read("2024-06-05 18:30:00")!!
        val cal = Calendar.getInstance().apply { time = date }
        assertEquals(listOf(2024, Calendar.JUNE, 5, 18, 30), listOf(cal[Calendar.YEAR], cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH], cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE]))
        assertEquals(date, DateTypeConverter(true).read("2024-06-05T18:30:00"))
    }

    private fun assertThrows(block: () -> Unit) {
        val thrown = try {
            block(); false
        } catch (e: IllegalArgumentException) {
            true
        }
        if (!thrown) throw AssertionError("Expected IllegalArgumentException")
    }
}
