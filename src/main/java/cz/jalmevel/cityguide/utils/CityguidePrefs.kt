package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.et_kutils.appContext
import java.util.Date

/** When a notification about an item was last posted (ms). */
class NotificationShown(val guid: Long, val shownTime: Long?)

/**
 * App preferences: first launch, opened items (their icon state), shown notifications and the
 * regions of the localized notifications.
 */
class CityguidePrefs private constructor(private val prefs: SharedPreferences) {

    /** Regions chosen for the localized notifications; empty when none is chosen. */
    var localizedNotif: List<String>?
        get() = prefs.getStringSet(KEY_LOCALIZED_NOTIF, null)?.sorted() ?: emptyList()
        set(value) = prefs.edit().putStringSet(KEY_LOCALIZED_NOTIF, value?.toSet() ?: emptySet()).apply()

    companion object {
        private const val KEY_LAUNCHED = "launched"
        private const val KEY_OPENED = "opened_items"
        private const val KEY_LOCALIZED_NOTIF = "localized_notif"
        private const val KEY_NOTIF_SHOWN = "notif_shown_"

        val instance: CityguidePrefs? by lazy {
            CityguidePrefs(appContext.getSharedPreferences("CityguidePrefs", Context.MODE_PRIVATE))
        }

        private val prefs get() = instance!!.prefs

        /** True for the whole first run of the app, as [launched] found it at the app's start. */
        var isFirstLaunch = false
            private set

        /** Called at each start of the app: marks the app as launched. */
        fun launched() {
            isFirstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false)
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply()
        }

        fun itemOpened(guid: Long) {
            val opened = prefs.getStringSet(KEY_OPENED, emptySet())!!.toMutableSet()
            if (opened.add(guid.toString())) prefs.edit().putStringSet(KEY_OPENED, opened).apply()
        }

        fun isItemOpened(guid: Long): Boolean =
            prefs.getStringSet(KEY_OPENED, emptySet())!!.contains(guid.toString())

        fun getNotificationShown(guid: Long): NotificationShown? {
            val time = prefs.getLong(KEY_NOTIF_SHOWN + guid, -1L)
            return if (time < 0) null else NotificationShown(guid, time)
        }

        fun addNotificationShown(guid: Long) {
            prefs.edit().putLong(KEY_NOTIF_SHOWN + guid, Date().time).apply()
        }
    }
}
