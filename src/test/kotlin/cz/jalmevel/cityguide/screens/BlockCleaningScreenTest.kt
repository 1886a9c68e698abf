/*
 * Follows a block-cleaning reminder from switching it on to switching it off. The test opens the
 * cleaning list of section 18, turns the reminder on for the first row and checks the work that
 * WorkManager has enqueued under the row's GUID tag. It then runs the work meant for the day
 * itself at once and checks the text and target of the notification it posts. A second tap and
 * confirmation turns the reminder off, and no enqueued work may remain.
 */
package cz.jalmevel.cityguide.screens

import android.app.Notification
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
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

    /**
     * Reminder work is found by its tag, which carries the guid 1801 of the first cleaning row.
     */
    private fun works(): List<WorkInfo> = WorkManager.getInstance(context).getWorkInfosByTag("GUID=1801").get()

    @Test
    fun reminderIsPlannedNotifiesAndIsCancelled() {
        val activity = start()
        val cleaning = activity.open<BlockCleaningFragment>("cityguide://cleaning/18")
        // Coming cleanings only, the nearest first.
        cleaning.awaitTitles("Husova ulice", "Lannova třída")
        // The row is looked up afresh on each call because a changed reminder shows up as a
        // different widget in the list.
        fun husova() = cleaning.rows().filterIsInstance<ListItemWidgetV2>().first()

        husova().onClickListener!!.onClick(null)
        confirmDialog()
        // In two days: a reminder on the day and one the day before (a week before is past).
        waitFor { husova().takeIf { it.idStr == "1801true" } }
        assertEquals(2, works().count { it.state == WorkInfo.State.ENQUEUED })

        // The day comes: WorkManager starts the planned work, which notifies; the notification opens the app.
        val onTheDay = WorkManager.getInstance(context).getWorkInfosForUniqueWork("TODAY=1801").get().single()
        // startWork runs the enqueued work now instead of waiting for its delay to pass.
        WorkManagerImpl.getInstance(context).startWork(onTheDay.id.toString())
        val posted = waitFor { shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull() }
        assertEquals("Dnes proběhne blokové čištění v místě Husova ulice", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification's content intent must target MainActivity, so a tap on it opens the
        // app.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)

        husova().onClickListener!!.onClick(null)
        confirmDialog()
        // An idStr ending in false shows that the list has taken the reminder off.
        waitFor { husova().takeIf { it.idStr == "1801false" } }
        assertTrue(works().none { it.state == WorkInfo.State.ENQUEUED })
    }
}
