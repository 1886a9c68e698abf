/*
 * Binds the header row at the top of the dashboard. It sets the row height, attaches the click
 * handler to the settings icon, moves that icon down by topInset, and shows an image if one is
 * set. The cast of the row's layout params requires the item to sit inside a RecyclerView.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_top_dashboard.view.*

class DashboardTopWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_top_dashboard

    @DrawableRes
    var imageRes: Int? = null
    // Pixel height or WRAP_CONTENT, written into the row's RecyclerView.LayoutParams.
    var heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
    var onClick: View.OnClickListener? = null
    // Pixel top margin for the settings icon.
    var topInset = 0

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder): Unit =
        with(holder.itemView) {

            (layoutParams as RecyclerView.LayoutParams).apply {
                height = heightPx
                // Assigning the params back through the setter makes the view lay itself out again
                // with the new height.
                layoutParams = this
            }

            // A null onClick removes any listener set by an earlier bind.
            imgSettings.setOnClickListener(onClick)
            val settingsParams =
                imgSettings.layoutParams as? ViewGroup.MarginLayoutParams
            // The margin is changed only when the icon's params support margins.
            if (settingsParams != null) {
                settingsParams.topMargin = topInset
                imgSettings.layoutParams = settingsParams
            }

            // The image is set only when imageRes is non-null.
            this@DashboardTopWidget.imageRes?.let { res ->
                imageAppCOmpactImageView.setImageResource(res)
            }
        }
}
