/*
 * Base for the survey widgets: it holds the question element and the expanded flag. It fills the
 * titleTextView of any subclass layout with the element's name in bold, followed by its comment,
 * parsed as HTML.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.os.Build
import android.text.Html
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.model.Element
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

abstract class SurvayBaseWidget(index: Int) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(index, index.toString()) {
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.apply {
            val titleTxtView = itemView.findViewById<TextView>(R.id.titleTextView)
            // For name "Q" and comment "Pick one" this gives "<b>Q</b> Pick one"; null parts
            // become empty.
            val nameDesc = "<b>${element?.name ?: ""}</b> ${element?.commentText ?: ""}"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleTxtView.text = Html.fromHtml(nameDesc, Html.FROM_HTML_MODE_LEGACY)
            } else {
                titleTxtView.text = Html.fromHtml(nameDesc)
            }
        }
    }


    abstract fun setResult(json: String)

    /**
     * Starts false, so every survey widget first binds with its answers hidden.
     */
    var expanded = false;
    var element : Element? = null
}
