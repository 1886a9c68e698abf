/*
 * Configures a list row showing a title, an optional subtitle, an optional icon and an arrow. The
 * public properties are set first, and bind copies them onto the holder's views each time it runs.
 * Icon, arrow and subtitle visibility are set on every bind, but text colour is only changed when
 * textColor is non-null.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.view.View
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_basic_button.view.*

class BasicButtonWidget: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_basic_button
    var title: String = ""
    var hideArrow: Boolean = false
    var iconUrl: String? = null
    var iconSize: Int = getDp(16)
    var iconRightMargin: Int = getDp(16)
    var tintColor: Int? = null
    var typeFace: Int = Typeface.NORMAL
    var textColor: Int? = null
    var subtitle: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // Keeps the view's current font family and applies only the style held in typeFace.
            titleTextView.typeface = Typeface.create(titleTextView.typeface, typeFace)
            // A break tag counts only when a space follows it, so "a<br> b" becomes two lines
            // while "a<br>b" is left unchanged.
            titleTextView.text = title.replace("<br> ", "\n").replace("<br /> ", "\n").replace("<br/> ", "\n")
            textColor?.let {
                titleTextView.setTextColor(it)
                subtitleTitleTextView.setTextColor(it)
            }
            arrowAppCompactImageView.visible(!hideArrow)
            if (iconUrl != null) {
                iconAppCompactImageView.visibility = View.VISIBLE
                iconAppCompactImageView.setImageDrawable(Icon(iconUrl!!, tintColor).getDrawable())
                // The right margin is folded into the icon view's width
                val lp = iconAppCompactImageView.layoutParams
                // With the defaults, 16 dp plus 16 dp gives a view 32 dp wide and 16 dp high.
                lp.width = iconRightMargin + iconSize
                lp.height = iconSize
                iconAppCompactImageView.layoutParams = lp
            }
            else {
                iconAppCompactImageView.visibility = View.GONE
            }
            // A blank subtitle such as " " is hidden like a null one, and its text is set only
            // when it will be shown.
            val subtitleNotEmpty = (!subtitle.isNullOrBlank())
            if (subtitleNotEmpty) {
                subtitleTitleTextView.text = subtitle
            }
            subtitleTitleTextView.visible(subtitleNotEmpty)
        }
    }
}
