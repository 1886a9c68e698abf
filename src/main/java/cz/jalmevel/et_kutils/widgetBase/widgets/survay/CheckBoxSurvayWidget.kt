/*
 * Shows a survey question as a title row over a list of CheckBoxes, one for each of the element's
 * choices. The base class fills in the title. This bind rebuilds the boxes and shows or hides them
 * based on the inherited expanded flag. A click on the title goes to a listener that is given the
 * item view and this widget.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_checkbox_survay.view.*

class CheckBoxSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId: Int = R.layout.widget_checkbox_survay

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        holder.apply {
            // Replaces the CheckBoxes of an earlier bind with one per choice, in list order. A null
            // element or null choices adds none.
            itemView.checkBoxLinearLayout.removeAllViews()
            element?.choices?.forEach {
                // Each box gets its own params with full width and content height, so every box
                // spans the container's width.
                val checkBoxParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val c = CheckBox(itemView.checkBoxLinearLayout.context).apply {
                    layoutParams = checkBoxParams
                    text = it
                }
                itemView.checkBoxLinearLayout.addView(c)
            }

            // Visibility comes from the widget rather than the view, so a reused view shows the
            // state this widget last had.
            if (expanded) {
                itemView.checkBoxLinearLayout.visibility = View.VISIBLE
            } else {
                itemView.checkBoxLinearLayout.visibility = View.GONE
            }

            itemView.titleLinearLayout.setOnClickListener(CheckBoxSurvayWidgetClickListener(itemView, this@CheckBoxSurvayWidget))
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }
}
