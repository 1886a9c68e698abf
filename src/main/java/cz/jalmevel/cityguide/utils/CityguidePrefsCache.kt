package cz.jalmevel.cityguide.utils

import android.content.Context
import cz.jalmevel.et_kutils.appContext
import java.util.Date

/**
 * When each section was last opened, kept in memory over the preferences. Items released after
 * that moment count as new (list bubbles, dashboard bubble counts).
 */
object CityguidePrefsCache {

    private val prefs by lazy { appContext.getSharedPreferences("CityguidePrefsCache", Context.MODE_PRIVATE) }
    private val readAt = HashMap<Long, Date>()

    /** A section never opened was read at the epoch, so all its items are new. */
    @Synchronized
    fun sectionReadAt(sectionGuid: Long): Date =
        readAt.getOrPut(sectionGuid) { Date(prefs.getLong(sectionGuid.toString(), 0L)) }

    @Synchronized
    fun sectionRead(sectionGuid: Long, at: Date = Date()) {
        readAt[sectionGuid] = at
        prefs.edit().putLong(sectionGuid.toString(), at.time).apply()
    }
}
