/*
 * Header row for a dynamic list: bind copies the header text, the right-hand label and its click
 * action into the inflated layout, and shows the divider only when the header was not built as
 * first.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import org.sufficientlysecure.htmltextview.HtmlTextView

class ListItemWidgetHeader(val first: Boolean = false): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var text: String = ""
    var rightText: String = ""
    var rightClick: (() -> Unit)? = null

    override val viewLayoutId = R.layout.widget_listitem_header

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            findViewById<TextView>(R.id.showAll).text = rightText
            // The lambda reads rightClick at tap time, so a handler assigned after binding still
            // runs, and a null one makes the tap do nothing.
            findViewById<TextView>(R.id.showAll).setOnClickListener { rightClick?.invoke() }

            findViewById<HtmlTextView>(R.id.textView).text = text
            findViewById<View>(R.id.divider).visible(!first)
        }
    }
}
