/*
 * Binds a title and an HTML-formatted subtitle into a map info card; set both fields before bind,
 * since a null subtitle shows as an empty line.
 */
package cz.jalmevel.cityguide.widget

import android.text.Html
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MapInfoWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>(){
    var title: String? = null
    var subtitle: String? = null
    override val viewLayoutId: Int get() = R.layout.widget_map_info

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = title
        holder.itemView.findViewById<TextView>(R.id.subtitleTextView).text = Html.fromHtml(subtitle ?: "")
    }
}
