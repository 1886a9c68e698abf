/*
 * A WorkManager job that turns its TEXT input into a notification. The constructor gets the
 * NotificationManager and makes sure the channel exists. doWork then passes the text to work,
 * which builds the notification and posts it on the main looper. Tapping the notification opens
 * MainActivity. doWork returns success as soon as the post is queued, before the notification is
 * shown.
 */
package cz.jalmevel.cityguide.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import java.util.Random

class CleaningWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    companion object {
        const val DEFAULT_CHANNEL_ID = "cleanin_channel"
        const val DEFAULT_CHANNEL_NAME = "Cleaning"
        const val TEXT = "TEXT"

        /**
         * The channel is created only when missing, so changing the name or importance here leaves
         * an already created channel as it is. Below Android O no channel is needed and nothing
         * happens.
         */
        fun createNotificationChannel(notificationManager: NotificationManager) {
            // create notification channel
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    val notificationChannel =
                        NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, importance)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
        }

        // Posts the notification on the main thread
        fun work(
            notificationManager: NotificationManager,
            subtitle: String
        ) {

            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of its task
                    // instead of stacking a new one.
                    val notificationIntent = Intent(getAppContext(), MainActivity::class.java)
                    notificationIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                    val notification = NotificationCompat.Builder(getAppContext(), DEFAULT_CHANNEL_ID)
                        .setContentTitle("Blokové čištění")
                        .setContentText(subtitle)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.icon_zvonek_thoseg)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(subtitle))
                        .setContentIntent(PendingIntent.getActivity(getAppContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                        .build()

                    // A random id per call keeps each posted notification from replacing earlier
                    // ones unless two ids happen to collide.
                    notificationManager?.notify(
                        Random().nextInt(),
                        notification
                    )
                }
            })
        }
    }

    private var notificationManager: NotificationManager? = null

    init {
        notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { createNotificationChannel(it) }
    }

    override fun doWork(): Result {
        // A missing TEXT value gives an empty body and still posts a notification.
        val text = inputData.getString(TEXT) ?: ""

        work(notificationManager!!, text)

        // Success does not depend on the post, which runs later on the main thread.
        return Result.success()
    }
}
