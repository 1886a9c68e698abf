/*
 * Binds a header row with a text and a switch whose state is kept in checked, and passes user
 * toggles on to onCheckedChanges. Each bind remembers its holder, so chengeCheckWithoutChange can
 * later set the switch on that same view without firing the callback. Both paths detach the switch
 * listener, set the state, and then attach a listener that updates checked and passes the event
 * on.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class FilterHeaderWidget :
        MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_filter_header

    var headerText: String = ""
    var checked: Boolean = false
    var backgroundColor: Int = Color.parseColor("#99b6245c")
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Set by every bind and read only by chengeCheckWithoutChange, which does nothing while it is
     * still null.
     */
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        lastHolder = holder

        val view = holder.itemView

        view.findViewById<ConstraintLayout>(R.id.container)
                .setBackgroundColor(backgroundColor)
        view.findViewById<ConstraintLayout>(R.id.container)
                .setOnClickListener {
                    // A tap anywhere on the row sets the switch to the opposite of checked, which
                    // in turn runs the switch listener attached below.
                    view.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = !checked
                }

        view.findViewById<TextView>(R.id.textHeader).text = headerText

        // Detached first, so restoring checked on a reused view reports no change; binding true
        // over a view that shows false would otherwise call onCheckedChanges.
        view.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(null)
        view.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
        view.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener { buttonView, isChecked ->
            checked = isChecked
            onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
        }
        // The same color is passed for trueColor and falseColor, while checkedCase and
        // unCheckedCase differ.
        view.findViewById<SwitchCompat>(R.id.switchFilter).tint(
                checkedCase = Color.WHITE,
                unCheckedCase = getAppContext().getETColor(R.color.gray_background),
                trueColor = Color.parseColor("#5F6A6C"),
                falseColor = Color.parseColor("#5F6A6C")
        )
    }

    fun chengeCheckWithoutChange(value: Boolean = false) {
        if (lastHolder != null && lastHolder?.itemView != null) {
            val view = lastHolder!!.itemView
            view.findViewById<SwitchCompat>(R.id.switchFilter)?.apply {
                setOnCheckedChangeListener(null)
                // No listener is attached at this point, so checked keeps its old value and
                // onCheckedChanges is not called; a later bind sets the switch back from checked.
                isChecked = value
                setOnCheckedChangeListener { buttonView, isChecked ->
                    checked = isChecked
                    onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
                }
            }
        }

    }
}
