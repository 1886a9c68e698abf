/*
 * Shows an empty-state message with an optional icon; the icon view is hidden when iconRes is
 * null.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NoDataWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>(){
    var text: String? = null
    override var weight: Int? = 1
    var iconRes: Int? = null
    override val viewLayoutId: Int get() = R.layout.widget_no_data

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.textView).text = text
        
        iconRes?.let {
            // Visibility is set back explicitly because the same view may have been hidden by an
            // earlier bind with no icon.
            holder.itemView.findViewById<ImageView>(R.id.imageAppCompatImageView).apply { 
                visibility = View.VISIBLE
                // The drawable is fetched through getETDrawable, with colorPrimary resolved from
                // the application context.
                setImageDrawable(getETDrawable(appContext, it, getETColor(appContext, R.color.colorPrimary)))
            }
        } ?: kotlin.run { 
            holder.itemView.findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.GONE
        }
    }
}
