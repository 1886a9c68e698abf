/*
 * Fills the settings list from scratch on each showData. When c.notifications is present,
 * addNotificationsNew adds the rows, and every RoundedButtonMap among them opens the region
 * dialog. Otherwise the rows come from the "notifikace" entry of settingsCategories. Developer or
 * debug builds also get an icon-list button. The version row counts taps to open the developer
 * dialog. The region-dialog and dev-mode callbacks both call showData again.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.widget.RoundedButtonMap
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * Notification switches (push segments, beacon scan, localized notifications with their regions)
 * and the version line, whose fifth tap opens the developer info.
 */
class SettingsFragment : TabFragment("Nastavení"), ISettingsLocalizedNotifDialogFragment, IDevModeDelegate {

    /**
     * Taps on the version row, kept for the life of this fragment instance and reset to zero once
     * they reach five.
     */
    private var versionTaps = 0

    override fun showData() {
        val activity = activity ?: return
        val model = MyDynamicWidgetListModel()
        val notifications = c.notifications
        if (notifications != null) {
            NotificationUtils.addNotificationsNew(model, w.adapter, notifications, activity, sectionColor)
            // The buttons are found by type only after addNotificationsNew has put them into the
            // model.
            model.filterIsInstance<RoundedButtonMap>().forEach {
                it.setOnClickListener(View.OnClickListener { navigator?.navigateSettingsLocalizedNotifDialogFragment(this) })
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val segments = c.settingsCategories.map.find { it.first == "notifikace" }?.second as? Map<String, String>
            NotificationUtils.addNotifications(model, segments, activity, sectionColor)
        }
        if (DevPrefs.isDevOrDebug()) {
            model.add(W.roundedButton("Dostupné ikony", View.OnClickListener { navigator?.navigateToDebugIcon() }))
        }
        model.add(W.versionWidget(C.serverUrl + "data.xml").apply {
            setOnClickListener(View.OnClickListener { versionTapped() })
        })
        w.adapter?.updateData(model)
    }

    private fun versionTapped() {
        // Pre-increment: taps one to four return early, and the fifth reaches 5, resets the count
        // and opens the dialog.
        if (++versionTaps < 5) return
        versionTaps = 0
        val url = C.serverUrl + "data.xml"
        navigator?.navigateToDevDialogFragment(this, Platform.getDatabaseVersionName(url), url)
    }

    override fun localizedNotifChanged() = showData()

    override fun devModeChanged(enabled: Boolean) = showData()
}
