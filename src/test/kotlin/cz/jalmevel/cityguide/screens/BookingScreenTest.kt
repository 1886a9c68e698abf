/*
 * Walks a booking from the item's booking screen to the reservation stored on the test server. The
 * test works the form through its widgets' delegates and listeners instead of views: it fills name
 * and e-mail, picks the last selectable day in the date dialog, takes the last time the time
 * picker offers and checks that the send button's isEnable follows the state of all fields. It
 * then books out another day on the server, checks that picking it drops the time and disables
 * sending, returns to the first day, sends, confirms and reads the stored booking back from
 * TestServer.server.
 */
package cz.jalmevel.cityguide.screens

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.server.CityguideServer
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BookingScreenTest : ScreenTest() {

    @Test
    @Suppress("UNCHECKED_CAST")
    fun bookingFromDaysToConfirmation() {
        val activity = start()
        activity.navigator.navigateToBookings(offMain { DB.itemDao().getFull(1701) }!!)
        val booking = waitFor { activity.screen as? BookingFragment }
        // The form comes once the server's days are loaded.
        val send = waitFor { booking.rows().filterIsInstance<RoundedButtonWidget>().firstOrNull() }
        // Destructuring takes the first, second and fourth EditTextWidget and skips the third, so
        // it depends on the order of the form's rows.
        val (name, email, _, date) = booking.rows().filterIsInstance<EditTextWidget>()
        name.textChangedDelegate!!.afterTextChanged("Eva Malá", true)
        // The delegate is told this e-mail is invalid, which must keep sending disabled once every
        // other field is set.
        email.textChangedDelegate!!.afterTextChanged("eva@example", false)

        date.onClickListener!!.onClick(null)
        val picker = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().firstOrNull() }
        val day = picker.selectableDays.last()
        // Calendar months are zero-based, which is also what onDateSet expects, so the fields pass
        // through unchanged.
        picker.onDateSetListener.onDateSet(picker, day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        picker.dismiss()
        // The cast to String keys lets onSelected take a key from texts as its argument.
        val times = booking.rows().filterIsInstance<TextPickerWidget<*>>().single() as TextPickerWidget<String>
        // Waits until the time picker is shown and has times, and takes the last key as the chosen
        // time.
        val time = waitFor { times.texts?.keys?.lastOrNull()?.takeIf { !times.isHidden } }
        // In view, the picker reports the time it shows.
        booking.w.recyclerView!!.scrollToPosition(booking.rows().indexOf(times))
        waitFor { times.selectedItem }
        times.onSelected!!(time)

        // Everything is set but the e-mail is not valid.
        assertFalse(send.isEnable)
        email.textChangedDelegate!!.afterTextChanged("eva@example.cz", true)
        assertTrue(send.isEnable)

        // Another date drops the chosen time: on a day that others booked out no term is offered.
        val other = picker.selectableDays.first()
        // LocalDate months are one-based, hence the +1: Calendar.JUNE, which is 5, becomes 6.
        val otherDate = LocalDate.of(other[Calendar.YEAR], other[Calendar.MONTH] + 1, other[Calendar.DAY_OF_MONTH])
        // One server booking per offered time books that whole day out.
        times.texts!!.keys.forEach { TestServer.server.bookings.add(CityguideServer.Booking("7", "", otherDate, it, "Jan", "jan@example.cz", null)) }
        picker.onDateSetListener.onDateSet(picker, other[Calendar.YEAR], other[Calendar.MONTH], other[Calendar.DAY_OF_MONTH])
        // Checked at once, before the times of the new day arrive: changing the date drops the
        // chosen time straight away.
        assertFalse(send.isEnable)
        waitFor { times.texts?.takeIf { it.isEmpty() } }
        assertFalse(send.isEnable)
        picker.onDateSetListener.onDateSet(picker, day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        // The picker shows a time again, and the booking holds it.
        waitFor { send.isEnable.takeIf { it } }
        times.onSelected!!(time)
        assertTrue(send.isEnable)

        send.onClickListener!!.onClick(null)
        confirmDialog()
        // single fails unless the send stored exactly one booking under the name that was typed
        // in.
        val stored = TestServer.server.bookings.single { it.name == "Eva Malá" }
        assertEquals(time, stored.time)
        assertEquals("eva@example.cz", stored.email)
        // The confirmation leaves the booking screen.
        waitFor { (activity.screen !is BookingFragment).takeIf { it } }
    }
}
