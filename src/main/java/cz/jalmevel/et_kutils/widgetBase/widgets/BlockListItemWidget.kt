/*
 * Adds a styled prefix label in front of the text that TextWidgetWithChromeTab binds, with HTML
 * forced on.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor

class BlockListItemWidget: TextWidgetWithChromeTab() {
    var prefixFontRes: Int? = null
    var prefixColorRes: Int? = null
    var prefixText: String? = null

    override var forceHtml: Boolean = true

    /**
     * The base bind runs first, then the prefix is styled. Font and colour change only when their
     * resources are set, but the text is always assigned, so a null prefixText clears the label.
     */
    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)
        val rootView = holder.itemView
        prefixFontRes?.let {
            rootView.findViewById<TextView>(R.id.prefixTextView).typeface = ResourcesCompat.getFont(rootView.context, it)

        }
        prefixColorRes?.let {
            rootView.findViewById<TextView>(R.id.prefixTextView).setTextColor(appContext.getETColor(it))
        }
        rootView.findViewById<TextView>(R.id.prefixTextView).text = prefixText

    }
}
