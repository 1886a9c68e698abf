/*
 * Lists c.localizedNotifRegions as a multi-choice list, pre-checked from the set saved in
 * CityguidePrefs. Ticks go only into a local BooleanArray. They are written back, and the delegate
 * told, only when Uložit is pressed, so Zrušit drops them.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.CityguidePrefs

/** Choice of the regions of the localized notifications, kept in CityguidePrefs. */
class SettingsLocalizedNotifDialogFragment : DialogFragment() {

    var delegate: ISettingsLocalizedNotifDialogFragment? = null

    companion object {
        fun newInstance() = SettingsLocalizedNotifDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val regions = c.localizedNotifRegions
        val chosen = CityguidePrefs.instance?.localizedNotif.orEmpty()
        // Index i of checked mirrors regions[i]. When no prefs instance or saved list exists,
        // every box starts unchecked.
        val checked = BooleanArray(regions.size) { regions[it] in chosen }
        return AlertDialog.Builder(requireContext())
            .setTitle("Zvolte oblast")
            .setMultiChoiceItems(regions.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("Uložit") { _, _ ->
                CityguidePrefs.instance?.localizedNotif = regions.filterIndexed { i, _ -> checked[i] }
                // If delegate is null, the choice is still saved but no screen is told.
                delegate?.localizedNotifChanged()
            }
            .setNegativeButton("Zrušit", null)
            .create()
    }
}
