package cz.jalmevel.cityguide.fragment

/** Told when the regions of the localized notifications were chosen. */
interface ISettingsLocalizedNotifDialogFragment {
    fun localizedNotifChanged()
}
