/*
 * Keeps a local set of subscribed notification segments in step with OneSignal tags. On a first
 * launch that has a "notifikace" settings category, every channel key is subscribed and recorded.
 * Otherwise, or when that category is missing, the set is filled asynchronously from the tags
 * whose value is "1". subscribeSegment and unsubscribeSegment both go through sendTag, which sends
 * 1 or 0 and updates the set only once it exists.
 */
package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import org.json.JSONException
import org.json.JSONObject

object OneSignalHandler {

    private var segments: MutableSet<String>? = null

    /**
     * Returns null both before any load and when no segment is subscribed, so callers never see an
     * empty set.
     */
    val subscribedSegments
        get() = segments?.run {
            if (isNotEmpty()) this
            else null
        }

    fun handleOnAppStart() {

        if (CityguidePrefs.isFirstLaunch) {

            // A missing entry, or a value that is not a map, gives null, and the code then falls
            // back to loading the tags.
            val notifChannels = c.settingsCategories.map.find { it.first == "notifikace" }?.second as? Map<String, String>

            if(notifChannels != null) {

                for (notifChannel in notifChannels) {
                    subscribeSegment(notifChannel.key)
                }

                setSubscribedSegmentsToTrue(notifChannels)

            } else {
                loadSubscribedSegments()
            }

        } else {
            loadSubscribedSegments()
        }

    }

    private fun setSubscribedSegmentsToTrue(notifChannels: Map<String, String>) {
        segments = mutableSetOf()
        for (notifChannel in notifChannels) {
            segments?.add(notifChannel.key)
        }
    }

    private fun loadSubscribedSegments() {
        OneSignal.getTags(
            object : OneSignal.GetTagsHandler {
                override fun tagsAvailable(tags: JSONObject?) {

                    // The set only exists once this callback runs, so earlier sendTag calls skip
                    // the local update through the safe call.
                    segments = mutableSetOf()

                    if(tags != null) {
                        val keys: Iterator<String>? = tags.keys()

                        keys?.run {
                            try {
                                while (keys.hasNext()) {

                                    val key: String = keys.next()

                                    // A tag value of "1" marks a subscribed segment
                                    if (tags.get(key) == "1") {
                                        segments!!.add(key)
                                    }

                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            }
                        }

                    }

                }
            })
    }

    fun unsubscribeSegment(tag: String) {
        sendTag(tag, 0)
    }

    fun subscribeSegment(tag: String) {
        sendTag(tag, 1)
    }

    fun sendTag(tag: String, value: Int) {

        val tags = JSONObject()
        try {
            tags.put(tag, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        OneSignal.sendTags(tags)

        // Only 0 removes the tag; any other value adds it, so sendTag("x", 2) still adds "x".
        if (value == 0) segments?.remove(tag)
        else segments?.add(tag)

    }

}
