package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import cz.jalmevel.et_kutils.R

/**
 * A titled drop-down over [texts] (key -> label). [onSelected] gets the key of the picked entry.
 * [selectedItem] preselects an entry by its key, or else by its position given as text ("0", "1", ...).
 */
class TextPickerWidget<T> : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_text_picker

    var title: String = ""
    /** A new list reports its shown entry afresh, even when its key was reported for the old one. */
    var texts: Map<String, String>? = null
        set(value) { field = value; notified = null }
    var onSelected: ((T) -> Unit)? = null
    var selectedItem: T? = null

    /** A hidden picker takes no space in the list. */
    var isHidden: Boolean = false

    /** Position of [selectedItem] in [texts]; -1 when nothing matches. */
    fun selectedPosition(): Int {
        val keys = texts?.keys?.toList() ?: return -1
        val selected = selectedItem?.toString() ?: return -1
        val byKey = keys.indexOf(selected)
        if (byKey >= 0) return byKey
        return selected.toIntOrNull()?.takeIf { it in keys.indices } ?: -1
    }

    /** Key last passed to [onSelected]. */
    private var notified: String? = null

    /** Called with the entry at [position] when the spinner shows it (first the preselected one) or the user picks it. */
    @Suppress("UNCHECKED_CAST")
    fun select(position: Int) {
        val key = texts?.keys?.elementAtOrNull(position) ?: return
        if (key == notified) return
        notified = key
        selectedItem = key as T
        onSelected?.invoke(key as T)
    }

    override fun bind(holder: DynamicViewHolder) {
        val root = holder.itemView
        root.visibility = if (isHidden) View.GONE else View.VISIBLE
        root.layoutParams?.let {
            it.height = if (isHidden) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            root.layoutParams = it
        }
        root.findViewById<TextView>(R.id.titleTextView).text = title

        val spinner = root.findViewById<Spinner>(R.id.spinner)
        // Set first, so that the spinner reports the preselected entry too.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = select(position)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.adapter = ArrayAdapter(root.context, android.R.layout.simple_spinner_item, texts?.values?.toList() ?: emptyList()).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        selectedPosition().takeIf { it >= 0 }?.let { spinner.setSelection(it, false) }
    }
}

/** A picker whose selection is passed on untyped. */
fun TextPickerWidget(): TextPickerWidget<Any> = TextPickerWidget<Any>()
