/*
 * Binds a dashboard tile with an icon, an optional background color given as a hex string, and a
 * count bubble shown only when a count is set. Each property is applied only when it is non-null.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_dashboard.view.*

class DashboardWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_dashboard

    var icon: Icon? = null
    var bubbleCount: Int? = null
    // Passed to Color.parseColor, which throws IllegalArgumentException for strings it does not
    // recognise; "#FF0000" is accepted.
    var backgroundColorHex: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) =
        with(holder.itemView) {


            icon?.let {
                iconAppCompactImageView.setImageDrawable(it.getDrawable())
            }

            backgroundColorHex?.let {
                setBackgroundColor(Color.parseColor(it))
            }

            // Any non-null count shows the bubble, including 0, which displays "0".
            bubbleCount?.let {
                bubbleCardView.visibility = View.VISIBLE
                bubbleTextView.text = it.toString()
            } ?: run {
                bubbleCardView.visibility = View.GONE
            }
        }

}
