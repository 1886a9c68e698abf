package cz.jalmevel.et_kutils

import android.content.Context
import android.content.pm.ApplicationInfo

/** The developer mode switch (kept in preferences). */
object DevPrefs {

    private val prefs by lazy { appContext.getSharedPreferences("cz.jalmevel.devprefs", Context.MODE_PRIVATE) }

    var devMode: Boolean
        get() = prefs.getBoolean("devMode", false)
        set(value) = prefs.edit().putBoolean("devMode", value).apply()

    /** Developer mode is on, or this is a debuggable build. */
    fun isDevOrDebug(): Boolean = devMode || (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
