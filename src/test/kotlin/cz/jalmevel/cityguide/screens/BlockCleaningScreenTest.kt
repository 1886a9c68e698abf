package cz.jalmevel.cityguide.screens

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.worker.CleaningWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlockCleaningScreenTest : ScreenTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun works(): List<WorkInfo> = WorkManager.getInstance(context).getWorkInfosByTag("GUID=1801").get()

    @Test
    fun reminderIsPlannedNotifiesAndIsCancelled() {
        val activity = start()
        val cleaning = activity.open<BlockCleaningFragment>("cityguide://cleaning/18")
        // Coming cleanings only, the nearest first.
        cleaning.awaitTitles("Husova ulice", "Lannova třída")
        fun husova() = cleaning.rows().filterIsInstance<ListItemWidgetV2>().first()

        husova().onClickListener!!.onClick(null)
        confirmDialog()
        // In two days: a reminder on the day and one the day before (a week before is past).
        waitFor { husova().takeIf { it.idStr == "1801true" } }
        assertEquals(2, works().count { it.state == WorkInfo.State.ENQUEUED })

        // What the worker planned for the day shows as its notification.
        val onTheDay = WorkManager.getInstance(context).getWorkInfosForUniqueWork("TODAY=1801").get().single()
        val input = offMain { WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(onTheDay.id.toString())!!.input }
        val notifications = context.getSystemService(NotificationManager::class.java)
        CleaningWorker.createNotificationChannel(notifications)
        CleaningWorker.work(notifications, input.getString(CleaningWorker.TEXT)!!)
        shadowOf(Looper.getMainLooper()).idle()
        val texts = shadowOf(notifications).allNotifications
            .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertEquals(listOf("Dnes proběhne blokové čištění v místě Husova ulice"), texts)

        husova().onClickListener!!.onClick(null)
        confirmDialog()
        waitFor { husova().takeIf { it.idStr == "1801false" } }
        assertTrue(works().all { it.state == WorkInfo.State.CANCELLED })
    }
}
