package cz.jalmevel.et_kutils.fragments

/** Told when the developer mode is switched in the DevDialogFragment. */
interface IDevModeDelegate {
    fun devModeChanged(enabled: Boolean) {}
}
