package cz.jalmevel.et_kutils.widgetBase.widgets

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.R

/**
 * Keeps an EditTextWidget in step with its field: stores the text, runs the validator, shows its
 * error and tells the delegate.
 */
class EditTextWatcher(private val view: View, private val widget: EditTextWidget) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        widget.textValue = text
        val valid = widget.validator?.invoke(text) ?: true
        // An empty field is not marked: the hint already says what belongs there.
        widget.error = if (valid || text.isEmpty()) null else INVALID
        view.findViewById<TextInputLayout>(R.id.textInputLayout)?.error = widget.error
        widget.textChangedDelegate?.afterTextChanged(text, valid)
    }

    companion object {
        const val INVALID = "Neplatný formát"
    }
}
