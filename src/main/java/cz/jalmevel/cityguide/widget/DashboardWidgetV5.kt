/*
 * Binds a dashboard tile whose title text scales with the tile's width, over a background image
 * built from c.tileBackgroundIconUrl and passed through BitmapUtils.doShadow. The count bubble is
 * a black oval TextView shown only for a non-null, non-zero count; the icon and guideline
 * positions are set as in the other dashboard tiles.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.toBitmap

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.BitmapUtils
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.color
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV5 : BasicDashboardWidget() {

    override val viewLayoutId = R.layout.widget_dashboard6
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.drawable)

        // Usable width is computedWidth minus the container's left and right margins; layout
        // params without margins count as zero.
        val containerMaxWidth = view.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams.let { lp ->
            val lpMarginLeft = (lp as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val lpMarginRight = (lp as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

            computedWidth - lpMarginLeft - lpMarginRight
        }

        // Text size is 18% of that width in dp: a width that converts to 100dp gives 18dp text.
        view.findViewById<TextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.pxToDp(containerMaxWidth).times(0.18f))
        view.findViewById<TextView>(R.id.textView).apply {
            text = section.title
            color(R.color.tileTextColor)
        }

        // The icon is loaded and converted to a bitmap on every bind, with 4dp passed to doShadow.
        val boundsCircle = BitmapUtils.doShadow(Icon(c.tileBackgroundIconUrl).drawable.toBitmap(),4.getDp())
        //update back image
        view.findViewById<AppCompatImageView>(R.id.imageTileBg).setImageBitmap(boundsCircle)


        view.findViewById<AppCompatImageView>(R.id.imageTileBg).setBackgroundColor(Color.TRANSPARENT)

        view.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        view.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)

        view.findViewById<TextView>(R.id.textBubble).apply{
            // The oval drawable is recreated on each bind where the bubble is visible.
            if(bubbleCount != null && bubbleCount != 0) {
                visibility = View.VISIBLE

                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.BLACK)
                }
                text = bubbleCount.toString()

            }
            else {
                visibility = View.GONE
            }
        }
    }
}
