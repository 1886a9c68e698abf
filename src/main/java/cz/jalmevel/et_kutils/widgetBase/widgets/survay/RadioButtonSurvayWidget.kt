/*
 * Shows a survey question as a title row over a RadioGroup with one RadioButton for each choice.
 * After the base class writes the title, bind rebuilds the buttons and sets the group's visibility
 * from the expanded flag. It also installs a title click handler that flips the flag and animates
 * the group open or closed.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_radio_button_survay.view.*

class RadioButtonSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId: Int = R.layout.widget_radio_button_survay

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        holder.apply {
            // The buttons of an earlier bind go first, so the group shows only this widget's choices.
            itemView.radioGroup.removeAllViews()
            element?.choices?.forEach {
                val radioButtonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val r = RadioButton(itemView.radioGroup.context).apply {
                    layoutParams = radioButtonParams
                    text = it
                }
                itemView.radioGroup.addView(r)
            }

            // This sets the state with no animation; the animated path lives only in the click
            // handler below.
            if (expanded) {
                itemView.radioGroup.visibility = View.VISIBLE
            } else {
                itemView.radioGroup.visibility = View.GONE
            }

            itemView.titleLinearLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    // The flag is flipped first, so the branch below animates toward the new state
                    // and later binds show the group the same way.
                    expanded = !expanded
                    if (expanded) {
                        itemView.radioGroup.expand()
                    } else {
                        itemView.radioGroup.collapse()
                    }
                }
            })
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }
}
