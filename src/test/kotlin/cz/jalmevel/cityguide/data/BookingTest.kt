package cz.jalmevel.cityguide.data

import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.PreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toPlainTextRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.ensureStarted()
        }
    }

    private val client get() = CityguideClient.getInstance()
    private val cinnost = "7"
    private val item = "1701"

    private fun ApiResponse<PreparatorResponse>.values(): List<String> =
        (this as ApiSuccessResponse).body.entities?.attribute.orEmpty().mapNotNull { it.value }

    private fun terms(day: String) = client.getBookingTerms("booking/terms", cinnost.toPlainTextRequestBody(),
        day.toPlainTextRequestBody(), item.toPlainTextRequestBody()).await().values()

    private fun send(day: String, time: String) = client.sendBooking("booking/send", cinnost.toPlainTextRequestBody(),
        "Jan Novák".toPlainTextRequestBody(), "jan@example.cz".toPlainTextRequestBody(), null,
        day.toPlainTextRequestBody(), time.toPlainTextRequestBody(), item.toPlainTextRequestBody()).await()

    @Test
    fun bookedTermIsNoLongerOffered() {
        val days = client.getBookingDates("booking/days", cinnost.toPlainTextRequestBody(), item.toPlainTextRequestBody())
            .await().values()
        assertTrue(days.isNotEmpty())
        // Days come as yyyy-MM-dd, terms are asked with the app's d.M.yyyy.
        val day = LocalDate.parse(days.first()).format(DateTimeFormatter.ofPattern("dd.M.yyyy"))
        val time = terms(day).first()

        assertTrue(send(day, time) is ApiSuccessResponse)
        assertFalse(time in terms(day))
        assertEquals(1, TestServer.server.bookings.count { it.time == time && it.name == "Jan Novák" })
        // The same term a second time is refused.
        assertTrue(send(day, time) is ApiErrorResponse)
    }
}
