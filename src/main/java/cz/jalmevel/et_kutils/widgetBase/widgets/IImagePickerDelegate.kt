package cz.jalmevel.et_kutils.widgetBase.widgets

/** Told about changes of an image picker; implement what is needed. */
interface IImagePickerDelegate {
    /** A photo was picked (paths set) or removed (nulls). */
    fun photoChanged(path: String?, thumbnailPath: String?) {}

    fun onImageSelected(path: String?) {}

    fun onPickerEnabledChanged(pickerEnabled: Boolean) {}
}
