/*
 * Shows a placeholder row with a text and an optional tinted icon in a dynamic widget list, using
 * the widget_no_defects layout. The caller sets text and iconRes before binding, and bind reads
 * both each time it runs.
 */
package cz.jalmevel.et_kutils.defects

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NoDefectsWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_no_defects
    override var weight: Int? = 1
    var iconRes: Int? = null
    var text: String? = null

    @SuppressLint("SetTextI18n")
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val root: View = holder.itemView

        root.findViewById<TextView>(R.id.textView).apply {
            this.text = this@NoDefectsWidget.text
        }

        // Visibility is set in both branches because a reused holder may still show the icon from
        // an earlier bind; GONE also removes the icon's space.
        if (null != iconRes) {
            root.findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.imageAppCompatImageView)
                .setImageDrawable(appContext.getETDrawable(iconRes!!, appContext.getETColor(R.color.colorPrimary)))
        } else {
            root.findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.GONE
        }
    }
}
