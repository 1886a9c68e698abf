package cz.jalmevel.et_kutils.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * A TextInputEditText that remembers the watchers added through it, so a recycled field can drop
 * the watcher of its previous row.
 */
class TextInputEditTextEternal : TextInputEditText {

    private val watchers = ArrayList<TextWatcher>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setTextChangedListener(watcher: TextWatcher) {
        watchers.add(watcher)
        addTextChangedListener(watcher)
    }

    fun clearTextChangedListeners() {
        watchers.forEach { removeTextChangedListener(it) }
        watchers.clear()
    }
}
