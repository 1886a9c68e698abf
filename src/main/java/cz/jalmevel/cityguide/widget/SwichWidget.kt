/*
 * A list-row widget showing one switch whose label, tint and checked state come from its fields.
 * bind copies those fields into the bound view and keeps the holder, so setCheckedFun can also
 * update a view already on screen. User toggles flow back through the listener into isChecked and
 * then into onCheckedChange.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_switch.view.*

class SwichWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_switch
    var title = ""
    var backgroundColor = getAppContext().getETColor(R.color.primaryEtColor)
    var isChecked = false
    var onCheckedChange: ((Boolean) -> Unit)? = null

    // The holder from the last bind; it stays null until bind runs, so setCheckedFun before then
    // changes only the field.
    var holder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        this.holder = holder
        holder.itemView.switchCompact.text = title
        holder.itemView.switchCompact.setTextColor(getAppContext().getETColor(R.color.black))

        // Detach the listener so restoring the state does not fire the callback
        holder.itemView.switchCompact.setOnCheckedChangeListener(null)
        holder.itemView.switchCompact.isChecked = isChecked
        // The listener stores the new state before calling back, so a later rebind shows the
        // user's choice.
        holder.itemView.switchCompact.setOnCheckedChangeListener { _, isChecked ->
            this.isChecked = isChecked
            onCheckedChange?.invoke(isChecked)
        }
        holder.itemView.switchCompact.tint(backgroundColor)
    }

    // The listener is still attached here, so a call that actually changes the state also fires
    // onCheckedChange.
    fun setCheckedFun(checked: Boolean) {
        isChecked = checked
        holder?.itemView?.switchCompact?.isChecked = isChecked
    }
}
