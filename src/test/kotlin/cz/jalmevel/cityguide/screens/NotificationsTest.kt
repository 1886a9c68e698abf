/*
 * Robolectric tests of settings and notifications. They check that segment choices survive a
 * restart of the application and the activity, and that declining the Bluetooth request leaves
 * beacon scanning off. They also check that five taps on the version row open the developer
 * dialog, and that geofence entry broadcasts post one notification per item, each opening its own
 * detail. Settings rows are found by title and scrolled into view so that they get a holder. They
 * are then switched through that holder's SwitchCompat, so the widget receives the same click a
 * user makes.
 */
package cz.jalmevel.cityguide.screens

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.location.Geofence
import cz.jalmevel.beaconscan.BeaconScanUtils
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.GeofenceBroadcastReceiver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.utils.GeofencingUtils
import cz.jalmevel.cityguide.widget.SwichWidget
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : ScreenTest() {

    private fun openSettings(activity: MainActivity): SettingsFragment {
        activity.navigator.navigateToSettings()
        return waitFor { activity.screen as? SettingsFragment }
    }

    /** The switch row titled [title], scrolled into view. */
    private fun SettingsFragment.switchRow(title: String): SwichWidget {
        val row = waitFor { rows().filterIsInstance<SwichWidget>().find { it.title == title } }
        // Scrolling to the row's index makes the RecyclerView bind it, which switchTo needs for
        // the holder.
        w.recyclerView!!.scrollToPosition(rows().indexOf(row))
        return row
    }

    /** Taps the row's switch when it shows otherwise, as the user does. */
    private fun SettingsFragment.switchTo(title: String, on: Boolean) {
        val row = switchRow(title)
        // Tapping only when the state differs means a call with the current state changes nothing.
        if (row.isChecked != on) waitFor { row.holder }.itemView.findViewById<SwitchCompat>(R.id.switchCompact).performClick()
    }

    /**
     * associateWith keeps the listed order, which the test relies on when it takes the first two
     * values.
     */
    private fun SettingsFragment.segments() =
        listOf("Aktuality", "Kulturní akce", "Uzavírky a odstávky").associateWith { switchRow(it).isChecked }

    @Test
    fun segmentChoicesHoldOnALaterLaunch() {
        val settings = openSettings(start())
        settings.switchTo("Aktuality", false)
        settings.switchTo("Kulturní akce", true)
        val chosen = settings.segments()

        // A later launch: the application starts again, then a new main screen.
        RuntimeEnvironment.getApplication().onCreate()
        // The fresh activity's settings must come back from what was saved, not from the earlier
        // screen's widgets.
        val later = openSettings(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertEquals(chosen, later.segments())
        // Beyond matching, the first two choices must be what was set: the news segment off and
        // the cultural events segment on.
        assertEquals(listOf(false, true), chosen.values.take(2))
    }

    @Test
    fun declinedBluetoothPromptLeavesBeaconScanOff() {
        val activity = start()
        val settings = openSettings(activity)
        settings.switchTo("Upozornění z majáků v okolí", true)
        // A dialog is confirmed first; only then is the system Bluetooth request expected.
        confirmDialog()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.action)
        // The request is answered as cancelled, and the looper is idled so that the result reaches
        // the settings screen.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(settings.switchRow("Upozornění z majáků v okolí").isChecked)
        assertFalse(BeaconScanUtils.getBeaconScanEnabled(activity))
    }

    @Test
    fun fifthTapOnVersionOpensDevInfo() {
        val activity = start()
        val settings = openSettings(activity)
        val version = settings.rows().filterIsInstance<TextWidget>().single { it.text.startsWith("Verze: ") }
        // The developer dialog is expected only after five calls on the same listener, and it is
        // found by its tag.
        repeat(5) { version.onClickListener!!.onClick(null) }
        waitFor { activity.supportFragmentManager.findFragmentByTag("debug_dialog") as? DevDialogFragment }
    }

    @Test
    fun eachGeofenceNotificationOpensItsOwnItem() {
        val activity = start()
        // An error event (location turned off) names no geofence and posts nothing.
        GeofenceBroadcastReceiver().onReceive(activity, Intent().putExtra("gms_error_code", 1000))
        // The geofences the app registers for the exhibition, the closure and the town hall (no dates),
        // entered one after the other.
        for (guid in listOf(1103L, 1003L, 1201L)) {
            val geofence = GeofencingUtils.getGeofence(offMain { DB.itemDao().getFull(guid) }!!) as Parcelable
            // The geofence is written into a Parcel and marshalled to bytes, the form carried in
            // the list extra; the Parcel is recycled once its bytes are taken.
            val bytes = Parcel.obtain().run { geofence.writeToParcel(this, 0); marshall().also { recycle() } }
            // An enter transition with a one-element list, so each broadcast names a single item.
            val intent = Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            GeofenceBroadcastReceiver().onReceive(activity, intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The notifications are keyed by title, and the keys must be exactly the three item
        // titles.
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications
            .associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("Výstava v radnici", "Uzavírka náměstí", "Radnice"), posted.keys)
        for ((title, notification) in posted) {
            // Each notification's content intent starts a new MainActivity, as a tap on it would.
            val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
            val detail = waitFor { tapped.screen as? DetailFragment }
            // The detail must show the notification's title as a text row, which ties each
            // notification to its own item.
            waitFor { detail.rows().filterIsInstance<TextWidget>().find { it.text == title } }
        }
    }
}
