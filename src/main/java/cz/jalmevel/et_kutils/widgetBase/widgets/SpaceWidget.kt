/*
 * Draws an empty row: bind sizes the view with id spaceView to heightPx, sets its side margins and
 * fills it with the colour resource, so the same widget serves as a gap or as a thin line.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.view.ViewGroup
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getETColor

/**
 * An empty row [heightPx] high, coloured [color] between the side margins: a spacer or a divider line.
 */
class SpaceWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_space

    var heightPx: Int = 0
    var marginLeftPx: Int = 0
    var marginRightPx: Int = 0

    /** colour resource */
    var color: Int = R.color.transparent

    /**
     * Zero paddings replace the Defaults ones that bindDefault would apply, so the row is only as
     * high as heightPx.
     */
    init {
        paddingLeftPx = 0
        paddingTopPx = 0
        paddingRightPx = 0
        paddingBottomPx = 0
    }

    override fun bind(holder: DynamicViewHolder) {
        val line = holder.itemView.findViewById<View>(R.id.spaceView)
        // The cast needs spaceView's parent to give it margin-capable layout params.
        line.layoutParams = (line.layoutParams as ViewGroup.MarginLayoutParams).apply {
            height = heightPx
            leftMargin = marginLeftPx
            rightMargin = marginRightPx
        }
        line.setBackgroundColor(line.context.getETColor(color))
    }
}
