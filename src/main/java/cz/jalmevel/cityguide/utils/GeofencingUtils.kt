/*
 * Registers enter-only geofences with Google Play services for items that carry a
 * geofencing-notification attribute. planGeofencingNotification blocks its caller while, on the IO
 * dispatcher, it reads those attributes, collects their item ids and loads the full items. It
 * turns each item into a Geofence through getGeofence and registers them all in one request. That
 * request's transitions are broadcast to GeofenceBroadcastReceiver through getGeofenceIntent.
 */
package cz.jalmevel.cityguide.utils

import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.GeofenceBroadcastReceiver
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class GeofencingUtils {
    companion object {
        fun planGeofencingNotification() {
            // runBlocking makes the caller wait until the database reads finish and addGeofences
            // has been called.
            runBlocking {
                withContext(Dispatchers.IO) {
                    with(DB) {
                        val items = attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value)
                        val listGuids = ArrayList<Long>()
                        // Attributes with no item id are dropped rather than added as null.
                        items.forEach { item -> item.attributeItem?.let { listGuids.add(it) } }
                        val itemsIndexed = itemDao().getListFull(listGuids)
                        val geofences: ArrayList<Geofence> = arrayListOf()
                        itemsIndexed?.forEach { item -> getGeofence(item)?.let { geofences.add(it) } }
                        val geofencingClient = GeofencingClient(appContext)
                        // With no usable geofences, nothing is sent to the client.
                        if (geofences.isNotEmpty()) {
                            geofencingClient.addGeofences(getGeofencingRequest(geofences), getGeofenceIntent())
                        }
                    }
                }
            }
        }

        // Builds a geofence from the item's geofencing attribute (JSON with center, radius and delay)
        fun getGeofence(item: ItemFull): Geofence? {
            // Only the first matching attribute of an item is used, and any others are ignored.
            val attr: Attribute? = item.attributes.filter { it.type == AttributeType.GEOFEONCING_NOTIFICATION.value }.getOrNull(0)
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<GeofenceNotif> = moshi.adapter<GeofenceNotif>(GeofenceNotif::class.java)
            var geofence: Geofence? = null
            attr?.value?.let { a ->
                val geofenceNotif: GeofenceNotif? = jsonAdapter.fromJson(a)
                // The center list is read as latitude at index 0 and longitude at index 1.
                lets(geofenceNotif?.center?.get(0), geofenceNotif?.center?.get(1), geofenceNotif?.radius, geofenceNotif?.minDelay) { lnt, lon, rad, minDelay ->
                    geofence = Geofence.Builder().apply {
                        // The item guid as text is the request id, so registering the same item
                        // again replaces its earlier geofence.
                        setRequestId(item.guid.toString())
                        // The radius becomes a Float in metres, so a radius of 150 is registered
                        // as 150.0f.
                        setCircularRegion(lnt, lon, rad.toFloat())
                        setExpirationDuration(Geofence.NEVER_EXPIRE)
                        setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    }.build()
                }
            }
            return geofence
        }

        fun getGeofencingRequest(list: ArrayList<Geofence>): GeofencingRequest {
            return GeofencingRequest.Builder().apply {
                // An enter transition fires at once if the device is already inside a region when
                // it is added.
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                addGeofences(list)
            }.build()
        }

        fun getGeofenceIntent(): PendingIntent {
            val intent = Intent(appContext, GeofenceBroadcastReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT means every call yields the same
            // PendingIntent for this receiver rather than a new one.
            return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }


    }
}
