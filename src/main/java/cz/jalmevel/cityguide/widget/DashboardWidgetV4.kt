/*
 * Binds a dashboard tile with the icon, an optional hex background, the section title sized by
 * column count, and a rounded tile background that becomes a ripple when a click listener is set.
 * The count bubble appears only for a non-null, non-zero count, and the guidelines place it as in
 * the other dashboard tiles.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV4 : BasicDashboardWidget() {
    var backgroundColorHex: String? = null

    override val viewLayoutId = R.layout.widget_dashboard4
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.drawable)

        val bg = backgroundColorHex
        bg?.let {
            view.setBackgroundColor(Color.parseColor(bg))
        }

        // Null and zero both hide the bubble: a count of 3 shows "3", while 0 hides it.
        bubbleCount?.let {
            if (it != 0) {
                view.findViewById<CardView>(R.id.bubbleCardView).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.bubbleTextView).text = it.toString()
            } else {
                view.findViewById<CardView>(R.id.bubbleCardView).visibility = View.GONE
            }

        } ?: run {
            view.findViewById<CardView>(R.id.bubbleCardView).visibility = View.GONE
        }


        // Rounded 16dp shape in tileBackgroundColor, used directly as the background when there is
        // no listener, or as the ripple's content otherwise.
        val bgShape = GradientDrawable().apply {
            cornerRadius = 16f.getDp()
            setColor(getETColor(appContext, R.color.tileBackgroundColor))
        }

        view.findViewById<TextView>(R.id.textView).text = section.title
        view.findViewById<TextView>(R.id.textView).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (this.columns < 3) {
                appContext.resources.getDimension(R.dimen.dashboard_tile_type_4_large_text)
            } else {
                appContext.resources.getDimension(R.dimen.dashboard_tile_type_4_small_text)
            }
        )
        view.findViewById<TextView>(R.id.textView).setTextColor(getETColor(appContext, R.color.tileTextColor))


        // With a listener, on API 21 and up the ripple wraps bgShape; below 21 this branch leaves
        // backgroundView as it was.
        onClickListener?.let {
            if (Build.VERSION.SDK_INT >= 21) {
                view.findViewById<View>(R.id.backgroundView).background = DrawableUtils.getRippleDrawable(getETColor(appContext,cz.jalmevel.et_kutils.R.color.ripple),bgShape)
                // View.setForeground exists on plain views only from API 23, hence the second
                // check.
                if (Build.VERSION.SDK_INT >= 23) holder.itemView.foreground = null
            }
        } ?: let {
            view.findViewById<View>(R.id.backgroundView).background = bgShape
        }

        view.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        view.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)
    }
}
