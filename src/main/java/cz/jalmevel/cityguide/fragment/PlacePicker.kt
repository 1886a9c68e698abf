package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.model.ItemFull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The newest last known position of the enabled providers; null without a fix or permission. */
internal fun lastKnownLocation(context: Context): Location? {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    return try {
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
}

/** Address text of a position without a street address. */
internal fun Location.coordinatesText() = "$latitude , $longitude"

/**
 * Place picker of the reports: "Moje poloha" ([onCurrent]) or one of the places of the guide
 * (items with coordinates), given to [onPicked].
 */
internal fun showPlacePicker(context: Context, onCurrent: () -> Unit, onPicked: (ItemFull) -> Unit) {
    val places = runBlocking(Dispatchers.IO) { DB.itemDao().getWithLocation() }
    val titles = listOf("Moje poloha") + places.map { it.title ?: it.place ?: "" }
    AlertDialog.Builder(context)
        .setTitle("Vyberte místo")
        .setItems(titles.toTypedArray()) { _, i -> if (i == 0) onCurrent() else onPicked(places[i - 1]) }
        .setNegativeButton("Zrušit", null)
        .show()
}
