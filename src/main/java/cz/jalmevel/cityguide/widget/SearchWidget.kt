/*
 * Drives a search field whose text changes are forwarded to a callback. bind wires the container
 * tap to enable the field and show the keyboard, and the cancel button to clear the text and hide
 * the keyboard. It also attaches a TextWatcher that shows cancel only for non-blank text. The last
 * holder is kept so simulateClick can focus the field from code. Both keyboard helpers take
 * InputMethodManager from the application context.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import kotlinx.android.synthetic.main.widget_search.view.*

class SearchWidget : MyDynamicWidget<DynamicViewHolder>(321568, "321568") {
    override val viewLayoutId: Int = R.layout.widget_search
    // Receives the full current text after every edit, including an empty string when cancel
    // clears the field.
    var onTextChanged: ((title: String)->Unit)? = null

    var cursorColor: Int? = null

    // Null before the first bind, and simulateClick then does nothing.
    var lastHolder: DynamicViewHolder? = null

    fun simulateClick() {
        lastHolder?.itemView?.let{
            it.editSearch.isEnabled = true
            it.editSearch.requestFocus()
            showSoftKeyboard(it.editSearch)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder

        holder.itemView.apply {
            searchContainer.setOnClickListener {
                editSearch.isEnabled = true
                showSoftKeyboard(editSearch)
            }
            // Set from the text already present, because the watcher reacts only to later edits.
            btnCancel.visible(editSearch.text.toString().isNotBlank())
            btnCancel.setOnClickListener {
                // Clearing triggers the watcher, which hides this button and reports an empty
                // query.
                editSearch.setText("")
                hideKeyboardAndClearFocus(editSearch)
            }

            editSearch.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.icon_search_2), null, null, null)
            // The watcher added by an earlier bind of this view is removed, so each edit reports once.
            (editSearch.tag as? TextWatcher)?.let { editSearch.removeTextChangedListener(it) }
            // Stored in the tag so the next bind can find and remove it.
            editSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable counts as empty text.
                    val query = s?.toString() ?: ""
                    btnCancel.visible(query.isNotBlank())
                    this@SearchWidget.onTextChanged?.invoke(query)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }.also { editSearch.tag = it })
            // Any editor action, such as the keyboard's search key, closes the keyboard and drops
            // focus; returning true consumes it.
            editSearch.setOnEditorActionListener { view, _, _ ->
                hideKeyboardAndClearFocus(view)
                true
            }
        }
    }

    internal fun hideKeyboardAndClearFocus(view: View) {
        ContextCompat.getSystemService(getAppContext(), InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only if focus was gained; SHOW_IMPLICIT marks the request as
        // not made directly by the user.
        if (view.requestFocus()) {
            ContextCompat.getSystemService(getAppContext(), InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
