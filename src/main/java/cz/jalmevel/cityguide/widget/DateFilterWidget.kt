/*
 * Binds a date filter chip showing a label prefix and a date text, with a tap listener on the
 * container and a cancel icon shown only when selected. Keeping the last bound holder lets callers
 * change from, text or selected and call update() to redraw without a new bind from the list.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DateFilterWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var onClick: View.OnClickListener? = null
    var onCancelClick: View.OnClickListener? = null
    var from: String = "od:"
    var text: String = "Zvolte datum"
    var selected: Boolean = false
    override val viewLayoutId = R.layout.widget_date_filter
    /**
     * Set on every bind; until the first bind it is null and update() does nothing.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    fun update() {
        lastHolder?.let{bind(it)}
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder

        val view = holder.itemView
        view.findViewById<TextView>(R.id.textFrom).text = from
        view.findViewById<TextView>(R.id.textDate).text = text
        // A null listener passed here clears any listener the view had before.
        view.findViewById<LinearLayout>(R.id.container).setOnClickListener(onClick)

        view.findViewById<AppCompatImageView>(R.id.imgCancel).setOnClickListener(onCancelClick)


        // Selected inverts the palette: primary background with white text, versus white
        // background with primary text.
        if(selected){
            view.findViewById<LinearLayout>(R.id.container).setBackgroundResource(R.color.primaryEtColor)
            view.findViewById<TextView>(R.id.textFrom).setTextColor(getETColor(appContext,R.color.white))
            view.findViewById<TextView>(R.id.textDate).setTextColor(getETColor(appContext,R.color.white))

            view.findViewById<AppCompatImageView>(R.id.imgCancel).visible(true)
        } else{
            view.findViewById<LinearLayout>(R.id.container).setBackgroundResource(R.color.white)
            view.findViewById<TextView>(R.id.textFrom).setTextColor(getETColor(appContext,R.color.primaryEtColor))
            view.findViewById<TextView>(R.id.textDate).setTextColor(getETColor(appContext,R.color.primaryEtColor))

            view.findViewById<AppCompatImageView>(R.id.imgCancel).visible(false)
        }
    }
}
