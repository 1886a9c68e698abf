/*
 * Binds a text-field row to a reused holder. Each bind copies the stored text, hint, error,
 * enabled flag and any input type, IME options and text color onto the inflated views. It attaches
 * a new EditTextWatcher built from the view and this widget. The click overlay is shown with the
 * base onClickListener only when clickable is set.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.res.ColorStateList
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class EditTextWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    var hint : String? = null
    var textValue : String? = null
    var editable = true
    var clickable = false
    var error : String? = null
    var inputTypeEditText : Int? = null
    var imeOptionsEditText : Int? = null
    var textChangedDelegate : IEditTextDelegate? = null
    var validator : ((String) -> Boolean)? = null
    var colorStateList: ColorStateList? = null

    override val viewLayoutId: Int get() = R.layout.widget_edit_text

    override fun bind(holder: DynamicViewHolder) {

        val view = holder.itemView

        if (colorStateList != null) {
            view.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).setTextColor(colorStateList)
        }

        val watcher = EditTextWatcher(view, this@EditTextWidget)

        view.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).apply {

            // The new watcher is attached only after setText, so it is not yet in place while
            // textValue is written into a reused view.
            clearTextChangedListeners()

            setText(textValue)

            // A null input type or IME option leaves the view's current value unchanged.
            if (inputTypeEditText != null) {
                inputType = inputTypeEditText!!
            }

            if (imeOptionsEditText != null) {
                imeOptions = imeOptionsEditText!!
            }

            setTextChangedListener(watcher)

        }

        view.findViewById<TextInputLayout>(R.id.textInputLayout).apply {
            isEnabled = editable
            hint = this@EditTextWidget.hint
            error = this@EditTextWidget.error
        }

        // Visibility and the listener both follow clickable, so a non-clickable widget gets a
        // hidden overlay with no listener.
        view.findViewById<FrameLayout>(R.id.button).visible(clickable)

        view.findViewById<FrameLayout>(R.id.button).apply {
            setOnClickListener(if (clickable) onClickListener else null)
        }

    }

}
