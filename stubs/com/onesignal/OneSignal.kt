/*
 * A stand-in for the push service's SDK (com.onesignal:OneSignal 3.x), which sends to other
 * machines and is not rebuilt. It is not the OneSignal library and talks to no server: after
 * init(context) it keeps the tags sent and the subscription on the device (SharedPreferences file
 * "onesignal_standin"), so that getTags answers with the tags sent before, on this launch and on
 * later ones. The device is never registered with a push server, so it has no user id.
 */
package com.onesignal

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

object OneSignal {

    private lateinit var prefs: SharedPreferences

    interface GetTagsHandler {
        fun tagsAvailable(tags: JSONObject?)
    }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE)
    }

    /** Answers at once with the kept tags, each value as text. */
    fun getTags(handler: GetTagsHandler) {
        handler.tagsAvailable(JSONObject(prefs.getString("tags", "{}")!!))
    }

    /** Adds the tags to the kept ones, replacing the values of those kept before. */
    fun sendTags(tags: JSONObject) {
        val kept = JSONObject(prefs.getString("tags", "{}")!!)
        tags.keys().forEach { kept.put(it, tags.get(it).toString()) }
        prefs.edit().putString("tags", kept.toString()).apply()
    }

    fun setSubscription(enable: Boolean) {
        prefs.edit().putBoolean("subscribed", enable).apply()
    }

    fun getPermissionSubscriptionState() = OSPermissionSubscriptionState(OSSubscriptionStatus(null))
}

class OSPermissionSubscriptionState(val subscriptionStatus: OSSubscriptionStatus)

class OSSubscriptionStatus(val userId: String?)
