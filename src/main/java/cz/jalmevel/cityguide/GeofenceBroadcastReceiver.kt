/*
 * Turns geofence transition broadcasts into notifications for guide items. onReceive takes the
 * first triggering geofence and uses its request id as an item guid. It loads that item from the
 * database on the IO dispatcher and parses a JSON notification spec from one of the item's
 * attributes. showNotif then checks the item's date window and a per-item minimum delay stored in
 * preferences. If both pass, it posts the notification on the main thread and records when it was
 * shown.
 */
package cz.jalmevel.cityguide

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.GeofencingEvent
import com.squareup.moshi.Moshi
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.GeofenceNotif
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import java.util.Date
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import cz.jalmevel.cityguide.model.ItemFull

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    /**
     * A single Moshi instance is kept so each event only has to build a GeofenceNotif adapter from
     * it.
     */
    private val moshi = Moshi.Builder().build()

    private var notificationManager: NotificationManager? = null

    companion object {
        const val DEFAULT_CHANNEL_ID: String = "Geofence_channel"
        const val DEFAULT_CHANNEL_NAME: String = "Geofence"

        /**
         * Channels exist only from API 26 on. The channel is created only when missing, so
         * repeated calls leave an existing channel unchanged.
         */
        fun createNotificationChannel(notificationManager: NotificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val existingChannel = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
                if (existingChannel == null) {
                    val channel = NotificationChannel(
                        DEFAULT_CHANNEL_ID,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    notificationManager.createNotificationChannel(channel)
                }
            }
        }

        fun showNotif(
            notificationManager: NotificationManager,
            geofenceNotif: GeofenceNotif,
            item: ItemFull
        ) {
            // Only the first date entry's range is checked; an item without dates has no bounds.
            val dateFrom = item.dates?.firstOrNull()?.startDate
            val dateTo = item.dates?.firstOrNull()?.endDate
            val now = Date()

            var delayIsOk = true

            // Hold the notification back until minDelay has passed since it was last shown
            CityguidePrefs.getNotificationShown(item.guid)?.let {
                // shownTime is asserted non-null. Both values are in milliseconds, matching
                // Date().time. For example, an item shown at 1000 with minDelay 600000 may be
                // shown again from 601000 on.
                lets(it.shownTime!!, geofenceNotif.minDelay) { shownTime, minDelay ->
                    delayIsOk = shownTime + minDelay <= Date().time
                }
            }

            // Both bounds are inclusive, and a missing bound does not restrict the time.
            if ((dateFrom == null || now.time >= dateFrom.time)
                && (dateTo == null || now.time <= dateTo.time)
                && delayIsOk
            ) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    val notificationIntent = Intent(appContext, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra(DEEPLINK_ITEM_GUID, item.guid)
                    }
                    // This assignment replaces the flags set in apply, so only CLEAR_TOP and
                    // SINGLE_TOP stay on the intent.
                    notificationIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // One request code per item, so that each notification keeps its own extras.
                    val intent = PendingIntent.getActivity(
                        appContext,
                        item.guid.toInt(),
                        notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                    val notification = NotificationCompat.Builder(appContext, DEFAULT_CHANNEL_ID)
                        .setContentTitle(geofenceNotif.title)
                        .setContentText(geofenceNotif.text)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.icon_zvonek_thoseg)
                        .setContentIntent(intent)
                        .build()
                    // A random id means a new notification does not replace an earlier one for the
                    // same item.
                    notificationManager.notify(Random().nextInt(), notification)
                    // This runs inside the posted runnable, so the show time is recorded only
                    // after notify.
                    CityguidePrefs.addNotificationShown(item.guid)
                })
            }
        }
    }

    /**
     * Each receiver instance looks up the NotificationManager from the app context and ensures the
     * channel at construction.
     */
    init {
        notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { createNotificationChannel(it) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The channel is checked again before any event is handled. The !! relies on init having
        // set the manager.
        createNotificationChannel(notificationManager!!)

        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event with no triggering geofences, such as an error event, posts nothing.
        if (geofencingEvent.triggeringGeofences.isNullOrEmpty()) {
            return
        }
        // Only the first triggering geofence is handled. Its request id must be a numeric item
        // guid, or toLong throws.
        val geofenceGuid = geofencingEvent.triggeringGeofences[0].requestId

        // runBlocking keeps onReceive from returning until the IO-dispatched lookup and the parse
        // have finished.
        runBlocking {
            withContext(Dispatchers.IO) {
                DB.itemDao().getListFull(listOf(geofenceGuid.toLong())).let {
                    if (it.isNotEmpty()) {
                        val item = it.first()
                        val adapter = moshi.adapter<GeofenceNotif>(GeofenceNotif::class.java)
                        // Only the first attribute whose type equals the geofencing-notification
                        // value is used. If no such attribute exists or its value is null, nothing
                        // is posted.
                        item.attributes.firstOrNull { it.type == AttributeType.GEOFEONCING_NOTIFICATION.value }?.value?.let {
                            val geofenceNotif =
                                adapter.fromJson(it)

                            // JSON that parses to null shows no notification.
                            if (geofenceNotif != null) {
                                showNotif(notificationManager!!, geofenceNotif, item)
                            }
                        }
                    }
                }
            }
        }
    }
}
