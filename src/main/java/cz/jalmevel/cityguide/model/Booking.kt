/*
 * Holds the booking form fields; isAllSetAndValid checks all of them together.
 */
package cz.jalmevel.cityguide.model

import android.util.Patterns
import java.util.Date

/** The booking form of BookingFragment (`viewModel.booking`). */
class Booking {
    var name: String = ""
    var email: String = ""
    var phone: String = ""
    var date: Date? = null
    var time: String = ""
    var phoneRequired: Boolean = false

    /**
     * A blank phone passes only when phoneRequired is false, and a typed phone must match
     * Patterns.PHONE even when optional.
     */
    fun isAllSetAndValid(): Boolean =
        name.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                (if (phone.isBlank()) !phoneRequired else Patterns.PHONE.matcher(phone).matches()) &&
                date != null && time.isNotBlank()
}
