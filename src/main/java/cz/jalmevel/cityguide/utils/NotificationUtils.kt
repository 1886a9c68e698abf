/*
 * Fills a dynamic widget list with the rows of a notification settings screen: text headers,
 * on/off switches, separators and a location button. addNotifications builds switches from a flat
 * id-to-name map, while addNotificationsNew walks grouped push categories and then an optional
 * localized section. Push switches are keyed by id: "$beacon" drives beacon scanning, "$all" sets
 * the OneSignal subscription and mirrors it in the activity's private preferences, and any other
 * id is sent as a OneSignal tag. Initial switch states come from one snapshot of subscribed
 * segments taken per call and from the same preferences the switches write.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.onesignal.OneSignal
import cz.jalmevel.beaconscan.BeaconScanUtils
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.widget.RoundedButtonMap
import cz.jalmevel.cityguide.widget.SwichWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter

class NotificationUtils {

    companion object {

        fun addNotifications(
            model: MyDynamicWidgetListModel,
            values: Map<String, String>?,
            activity: FragmentActivity,
            sectionColor: Int,

            ) {
            // Copied once per call so every row checks the same set; a null snapshot becomes an
            // empty list, so ordinary segment switches start unchecked.
            val subscribedSegments: List<String> =
                OneSignalHandler.subscribedSegments?.toList() ?: emptyList()
            // A null map adds no switches, only the closing separator below; rows follow the map's
            // iteration order.
            values?.forEach {
                addNotifCategory(
                    it.key,
                    it.value,
                    model,
                    subscribedSegments,
                    activity,
                    sectionColor
                )
            }

            model.add(W.separatorWidget())
        }

        private fun addNotifCategory(
            id: String,
            name: String,
            baseDynamicRecyclerList: MyDynamicWidgetListModel,
            subscribedSegments: List<String>,
            activity: FragmentActivity,
            sectionColor: Int,
        ) {
            // The separator goes above each switch, so n entries plus the closing one in
            // addNotifications give n+1 separators.
            baseDynamicRecyclerList.add(W.separatorWidget())

            // Lazy, so preferences are only fetched for the "$all" row's initial state or inside
            // its callback.
            val sharedPrefs by lazy { activity.getPreferences(Context.MODE_PRIVATE) }

            // Example: id "news" with subscribed segments ["news", "sport"] starts checked; for
            // "$all" a missing key reads as true, so that switch starts on.
            val isChecked = when (id) {
                "\$beacon" -> BeaconScanUtils.getBeaconScanEnabled(appContext)
                "\$all" -> sharedPrefs.getBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", true)
                else -> subscribedSegments.contains(id)
            }

            baseDynamicRecyclerList.add(
                SwichWidget().apply {
                    title = name
                    this.isChecked = isChecked
                    backgroundColor = sectionColor
                    // The callback receives the new checked state as it.
                    onCheckedChange = {
                        if (id == "\$beacon") {
                            if (it) {
                                (activity as? MainActivity)?.let { act ->
                                    BeaconScanUtils.enableBluetoothDialogShow(act, { BeaconScanUtils.startBeaconScanning(act) }) {
                                        // The trailing callback of the Bluetooth dialog turns the
                                        // switch back off, so it does not stay on while scanning
                                        // is not started.
                                        setCheckedFun(false)
                                    }
                                }
                            } else {
                                BeaconScanUtils.stopBeaconScanning(activity)
                            }
                        } else if (id == "\$all") {
                            OneSignal.setSubscription(it)
                            // The stored value is the new subscription state itself, so true here
                            // matches an active subscription and the true default read above.
                            sharedPrefs?.edit { putBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", it) }
                        } else {
                            // Sends 1 for on and 0 for off; the local subscribed-segments snapshot
                            // is not updated, so rows keep their states only until the list is
                            // rebuilt.
                            OneSignalHandler.sendTag(id, if (it) 1 else 0)
                        }
                    }
                })
        }

        /**
         * Joins the stored localized area names with ", ", e.g. ["A", "B"] gives "A, B".
         */
        fun getLocationButtonText(): String {
            var buttonText = ""
            CityguidePrefs.instance?.localizedNotif!!.forEach { s ->
                if (buttonText.isEmpty()) {
                    buttonText += s
                } else {
                    buttonText += ", $s"
                }
            }
            if(buttonText.isEmpty()) {
                // Shown when no area names are stored, so the button never has an empty label.
                buttonText = "Zvolte oblast"
            }
            return buttonText
        }

        fun addNotificationsNew(
            model: MyDynamicWidgetListModel,
            adapter: MyDynamicWidgetRecyclerAdapter?,
            notifications: Notifications,
            activity: FragmentActivity,
            sectionColor: Int) {

            val subscribedSegments: List<String> =
                OneSignalHandler.subscribedSegments?.toList() ?: emptyList()

            // Each group adds an 18dp header (empty text for a null group or name), then a switch
            // and a separator per category.
            notifications.pushCategoryGroups?.forEach {  group ->
                model.add(
                    W.baseTextWidget(group?.groupName ?: "").apply {
                        textSizePx = getDp(18f)
                    }
                )
                group?.pushCategories?.forEach {
                    val sharedPrefs by lazy { activity.getPreferences(Context.MODE_PRIVATE) }

                    // A null id takes the else branch: contains(null) is false, so the switch
                    // starts unchecked, and toggling sends a tag with an empty key.
                    val id = it?.id
                    val isChecked = when (id) {
                        "\$beacon" -> BeaconScanUtils.getBeaconScanEnabled(appContext)
                        "\$all" -> sharedPrefs.getBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", true)
                        else -> subscribedSegments.contains(id)
                    }

                    model.add(
                        SwichWidget().apply {
                            title = it?.name ?: ""
                            this.isChecked = isChecked
                            backgroundColor = sectionColor
                            onCheckedChange = {
                                if (id == "\$beacon") {
                                    if (it) {
                                        (activity as? MainActivity)?.let { act ->
                                            BeaconScanUtils.enableBluetoothDialogShow(act, { BeaconScanUtils.startBeaconScanning(act) }) {
                                                setCheckedFun(false)
                                            }
                                        }
                                    } else {
                                        BeaconScanUtils.stopBeaconScanning(activity)
                                    }
                                } else if (id == "\$all") {
                                    OneSignal.setSubscription(it)
                                    sharedPrefs?.edit { putBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", it) }
                                } else {
                                    OneSignalHandler.sendTag(id ?: "", if (it) 1 else 0)
                                }
                            }
                        })
                    // Here the separator follows each switch, unlike addNotifCategory, which puts
                    // it first.
                    model.add(W.separatorWidget())
                }
            }

            // The localized section is only added when the config supplies it.
            notifications.localizedNotification?.let {
                val sharedPrefs by lazy { activity.getPreferences(Context.MODE_PRIVATE) }

                model.add(
                    W.baseTextWidget(it.name ?: "").apply {
                        textSizePx = getDp(18f)
                    }
                )

                model.add(
                    RoundedButtonMap().apply {
                        // A click re-reads the label from preferences and refreshes the whole
                        // adapter so the new text is drawn; with a null adapter only the text
                        // property changes.
                        setOnClickListener(View.OnClickListener {
                            text = getLocationButtonText()
                            adapter?.notifyDataSetChanged()
                        })
                        text = getLocationButtonText()
                        heightPx = getDp(46)
                        roundRadiusPx = getDp(10f)
                        widthPx = -1
                        strokeWidthPx = getDp(1)
                        fillColor = EtColorRes(R.color.white)
                        textColorRes = R.color.primaryEtColor
                        strokeColorRes = R.color.primaryEtColor
                        typeface = Typeface.NORMAL
                    }
                )

                // Each category gets its own key suffixed with its id, e.g. id 7 reads
                // "cz.jalmevel.OPT_LOCALIZED_NOTIFICATIONS.7"; a missing key reads as true, so new
                // categories start on.
                it.categories.forEach { category ->
                    val isChecked = sharedPrefs.getBoolean("cz.jalmevel.OPT_LOCALIZED_NOTIFICATIONS.${category?.id}", true)

                    model.add(
                        SwichWidget().apply {
                            title = category?.name ?: ""
                            this.isChecked = isChecked
                            backgroundColor = sectionColor
                            // Only the local preference changes; no OneSignal call is made for
                            // localized categories.
                            onCheckedChange = {
                                sharedPrefs?.edit { putBoolean("cz.jalmevel.OPT_LOCALIZED_NOTIFICATIONS.${category?.id}", it) }
                            }
                        })
                    model.add(W.separatorWidget())
                }
            }
        }
    }
}
