/*
 * Shows an optional icon and optional text, hiding each view when its value is absent; text that
 * is blank counts as absent.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_tutorial_image.view.*

class TutorialImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_tutorial_image

    var text: String? = null
    var icon: Icon? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.textView.visible(!text.isNullOrBlank())
        holder.itemView.imageView.visible(icon != null)
        icon?.let {
            holder.itemView.imageView.setImageDrawable(it.drawable)
        }
        // Blank but non-null text is still written into the view, which stays hidden.
        text?.let {
            holder.itemView.textView.text = it
        }
    }
}
