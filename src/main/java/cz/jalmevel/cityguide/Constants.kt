package cz.jalmevel.cityguide

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.et_kutils.appContext

/** Intent extra (Long): guid of the item whose detail MainActivity opens. */
const val DEEPLINK_ITEM_GUID = "cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID"

/** Preferences of the section filters (FilterPrefs). */
fun sharedPrefInitializer(): SharedPreferences =
    appContext.getSharedPreferences("FilterPrefs", Context.MODE_PRIVATE)
