package cz.jalmevel.cityguide.screens9

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.GeofenceBroadcastReceiver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.screens.ScreenTest
import cz.jalmevel.cityguide.utils.GeofencingUtils
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.cityguide.widget.SwichWidget
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : ScreenTest() {

    private fun openSettings(activity: MainActivity): SettingsFragment {
        activity.navigator.navigateToSettings()
        return waitFor { activity.screen as? SettingsFragment }
    }

    @Test
    fun segmentSwitchSendsItsTag() {
        val settings = openSettings(start())
        val news = waitFor { settings.rows().filterIsInstance<SwichWidget>().firstOrNull { it.title == "Aktuality" } }
        news.onCheckedChange!!(false)
        assertFalse(OneSignalHandler.subscribedSegments.orEmpty().contains("aktuality"))
        news.onCheckedChange!!(true)
        assertTrue(OneSignalHandler.subscribedSegments!!.contains("aktuality"))
    }

    @Test
    fun fifthTapOnVersionOpensDevInfo() {
        val activity = start()
        val settings = openSettings(activity)
        val version = settings.rows().filterIsInstance<TextWidget>().single { it.text.startsWith("Verze: ") }
        repeat(5) { version.onClickListener!!.onClick(null) }
        waitFor { activity.supportFragmentManager.findFragmentByTag("debug_dialog") as? DevDialogFragment }
    }

    @Test
    fun geofenceEventPostsItsNotification() {
        val activity = start()
        // The geofence the app registers for the exhibition (item 1103), as Play services report it.
        val geofence = GeofencingUtils.getGeofence(offMain { DB.itemDao().getFull(1103) }!!) as Parcelable
        val bytes = Parcel.obtain().run { geofence.writeToParcel(this, 0); marshall().also { recycle() } }
        val intent = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
        GeofenceBroadcastReceiver().onReceive(activity, intent)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Výstava v radnici", posted.extras.getString(Notification.EXTRA_TITLE))
    }
}
