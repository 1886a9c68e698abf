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
            // The state is kept on the widget, so a reused view shows and reports this widget's.
            checkBoxHelper?.setOnCheckedChangeListener(null)
            checkBoxHelper?.isChecked = checked
            checkBoxHelper?.setOnCheckedChangeListener { _, isChecked -> checked = isChecked }
        }
    }

    /**
     * The state the user gave this widget's checkbox; false until then.
     */
    var checked: Boolean = false
        private set
}
