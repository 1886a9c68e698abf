package cz.jalmevel.et_kutils.widgetBase.widgets

import cz.jalmevel.et_kutils.R
import kotlinx.android.synthetic.main.widget_dev_item.view.*

class DevItemWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_dev_item

    var action: ((Boolean) -> Unit)? = null

    // Read-only view of isOn.
    val stet: Boolean
        get() = isOn

    var prefsConst: String? = null
    var title: String? = null

    var isOn = false
    var isEnabled_ = true

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val rootView = holder.itemView

        rootView.toogleButton.textOn = "$title: ON"
        rootView.toogleButton.textOff = "$title: OFF"
        // The listener of an earlier bind is removed and the state is set before this bind's
        // listener is attached, so it invokes no action.
        rootView.toogleButton.setOnCheckedChangeListener(null)
        rootView.toogleButton.isChecked = isOn

        // isOn follows the toggle, so a later bind restores what the user chose.
        rootView.toogleButton?.setOnCheckedChangeListener { _, isChecked ->
            isOn = isChecked
            action?.invoke(isChecked)
        }

        rootView.toogleButton?.isEnabled = isEnabled_
    }
}
