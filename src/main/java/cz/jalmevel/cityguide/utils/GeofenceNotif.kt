package cz.jalmevel.cityguide.utils

import com.squareup.moshi.JsonClass

/**
 * Notification of a geofence, kept as JSON in the item's GEOFEONCING_NOTIFICATION attribute:
 * `center` is [latitude, longitude], `radius` in metres, `minDelay` in ms between two postings.
 */
@JsonClass(generateAdapter = true)
class GeofenceNotif(
    val title: String? = null,
    val text: String? = null,
    val center: List<Double>? = null,
    val radius: Double? = null,
    val minDelay: Long? = null
)
