/*
 * Runs on the IntentService worker thread. It reads the receiver and the location from the intent
 * extras, asks the Geocoder for at most one address, joins that address's lines and reports back
 * through the receiver.
 */
package cz.jalmevel.et_kutils

import android.app.IntentService
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import java.io.IOException
import java.util.Locale

/**
 * Reverse geocoding: finds the address of the location in [LOCATION_DATA_EXTRA] with the platform
 * Geocoder and answers through the ResultReceiver in [RECEIVER]: [SUCCESS_RESULT] with the address
 * under [RESULT_DATA_KEY], or [FAILURE_RESULT] with the reason there.
 */
@Suppress("DEPRECATION")
class FetchAddressIntentService : IntentService("FetchAddressIntentService") {

    companion object {
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
        private const val PACKAGE = "cz.jalmevel.cityguide.locationaddress"
        const val RECEIVER = "$PACKAGE.RECEIVER"
        const val RESULT_DATA_KEY = "$PACKAGE.RESULT_DATA_KEY"
        const val LOCATION_DATA_EXTRA = "$PACKAGE.LOCATION_DATA_EXTRA"
    }

    override fun onHandleIntent(intent: Intent?) {
        // Without a receiver the request ends with no answer at all, because there is nowhere to
        // send a failure.
        val receiver = intent?.getParcelableExtra<ResultReceiver>(RECEIVER) ?: return
        val location = intent.getParcelableExtra<Location>(LOCATION_DATA_EXTRA)
            ?: return deliver(receiver, FAILURE_RESULT, "Chybí poloha")
        val addresses = try {
            // maxResults is 1, so the list holds at most one address, and the Czech locale asks
            // for Czech address text.
            Geocoder(this, Locale("cs", "CZ")).getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            return deliver(receiver, FAILURE_RESULT, "Služba pro zjištění adresy není dostupná")
        } catch (e: IllegalArgumentException) {
            return deliver(receiver, FAILURE_RESULT, "Neplatná poloha")
        }
        // A null list and an empty list both end in the same "not found" failure.
        val address = addresses?.firstOrNull()
            ?: return deliver(receiver, FAILURE_RESULT, "Adresa nenalezena")
        // maxAddressLineIndex is -1 when the address has no lines, so the range is empty and
        // success carries an empty string. The lines "Street 1" and "Prague" give "Street 1,
        // Prague".
        val text = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }.joinToString(", ")
        deliver(receiver, SUCCESS_RESULT, text)
    }

    /**
     * Every outcome uses the same key, so the receiver can tell success from failure only by
     * resultCode.
     */
    private fun deliver(receiver: ResultReceiver, resultCode: Int, message: String) {
        receiver.send(resultCode, Bundle().apply { putString(RESULT_DATA_KEY, message) })
    }
}
