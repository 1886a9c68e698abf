/*
 * Binds one dashboard tile into its view holder: the icon drawable, an optional background color
 * parsed from a hex string, a count bubble, and the bubble's position via two guidelines set to
 * c.bubbleXPercent and c.bubbleYPercent.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV3 : BasicDashboardWidget() {
    /**
     * Parsed with Color.parseColor at bind time, so a string it cannot read, such as "ff0000"
     * without the leading #, throws IllegalArgumentException.
     */
    var backgroundColorHex: String? = null

    override val viewLayoutId = R.layout.widget_dashboard3
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.drawable)

        val bg = backgroundColorHex
        // When null, the root view keeps whatever background it already had.
        bg?.let {
            view.setBackgroundColor(Color.parseColor(bg))
        }

        // Any non-null count shows the bubble, zero included as "0"; only null hides it.
        bubbleCount?.let {
            view.findViewById<CardView>(R.id.bubbleCardView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.bubbleTextView).text = it.toString()
        } ?: run {
            view.findViewById<CardView>(R.id.bubbleCardView).visibility = View.GONE
        }

        view.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        view.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)
    }
}
