/*
 * Row showing a title, optional subtitle, number and coloured delay text, all copied from the
 * widget's properties when bind runs. An empty subtitle hides its view instead of leaving a blank
 * line. When accesible is true an icon is drawn right of the title; otherwise the title's compound
 * drawables are cleared.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ListItemWidgetMHD: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var titleText: String = ""
    var subtitleText: String = ""
    var busNumber: String = ""
    var delayText: String = ""
    /**
     * The delay text is opaque red unless a caller sets another colour before binding.
     */
    var delayColor: Int = Color.parseColor("#FF0000")
    var accesible: Boolean = false

    override val viewLayoutId = R.layout.widget_listitem_mhd

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            findViewById<TextView>(R.id.textTitle).text = titleText
            if (subtitleText.isNotEmpty()) {
                findViewById<TextView>(R.id.textSubtitle).visible(true)
                findViewById<TextView>(R.id.textSubtitle).text = subtitleText
            } else
                findViewById<TextView>(R.id.textSubtitle).visible(false)

            // Both branches write the title's drawables, so a held view that once showed the icon
            // does not keep it after a bind with accesible false.
            if (accesible) {
                VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(
                    holder.itemView.context,
                    findViewById<TextView>(R.id.textTitle),
                    R.drawable.icon_disabled,
                    R.color.black
                )
                // Sets the gap between the title text and the icon.
                findViewById<TextView>(R.id.textTitle).compoundDrawablePadding = 4.dp
            } else {
                findViewById<TextView>(R.id.textTitle).setCompoundDrawables(null, null, null, null)
            }
            findViewById<TextView>(R.id.textNumber).text = busNumber
            findViewById<TextView>(R.id.textDelay).text = delayText
            findViewById<TextView>(R.id.textDelay).setTextColor(delayColor)

            findViewById<ConstraintLayout>(R.id.container)
        }
    }
}
