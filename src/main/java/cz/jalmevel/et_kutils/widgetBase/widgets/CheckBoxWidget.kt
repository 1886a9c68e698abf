package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.CheckBox

import cz.jalmevel.et_kutils.R

class CheckBoxWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var label: String = ""

    var checkBoxHelper: CheckBox? = null

    override val viewLayoutId: Int get() = R.layout.widget_checkbox

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {

        holder.itemView.apply {
            holder.itemView.findViewById<CheckBox>(R.id.checkBox).text = label
            // Holds only the most recently bound checkbox.
            checkBoxHelper = holder.itemView.findViewById(R.id.checkBox)
        }
    }

    /**
     * Reads false until bind has run.
     */
    val checked: Boolean
        get() = checkBoxHelper?.isChecked ?: false
}
