package cz.jalmevel.et_kutils.widgetBase.widgets

/** Told about every edit of an EditTextWidget. */
interface IEditTextDelegate {
    fun afterTextChanged(text: String, valid: Boolean)
}
