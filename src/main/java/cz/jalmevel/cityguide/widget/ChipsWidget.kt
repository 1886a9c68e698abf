/*
 * Shows a list of strings as closable Material chips and keeps the list and the chip group in
 * step. The most recent holder is stored on each bind, so addChip, removeChip and replaceChips can
 * redraw by calling bind again. Closing a chip removes both the view and its string, without a
 * rebind.
 */
package cz.jalmevel.cityguide.widget

import android.view.View

import com.google.android.material.chip.Chip

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_chips.view.*

class ChipsWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_chips

    var list: ArrayList<String>? = null
    var onClick: View.OnClickListener? = null

    // Stays null until the first bind, so changes made before that only update the list.
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    var delegate: IChipsDelegate? = null

    // Skips strings already in the list. Does nothing to the list while it is still null.
    fun addChip(s: String) {
        if (list?.contains(s) != true) {
            list?.add(s)
        }
        lastHolder?.let { this.bind(it) }
    }

    fun removeChip(s: String) {
        list?.remove(s)
        lastHolder?.let { this.bind(it) }
    }

    // Copies the input, so later changes to the caller's list do not affect the chips.
    fun replaceChips(list: List<String>) {
        this.list = ArrayList(list)
        lastHolder?.let { this.bind(it) }
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.lastHolder = holder
        val view = holder.itemView

        // The chip group is cleared first, so a null or empty list leaves it empty.
        view.chipGroup.removeAllViews()
        if (list.isNullOrEmpty()) return

        list?.forEach {
            view.chipGroup.context.apply {
                Chip(this).apply {
                    val chip = this
                    text = it
                    isCloseIconVisible = true
                    // Removes the first list entry equal to the chip's text. The chip group then
                    // matches the list without a full rebind.
                    setOnCloseIconClickListener {
                        view.chipGroup.removeView(chip)
                        list?.remove(chip.text.toString())
                    }
                    setOnClickListener(onClick)
                    view.chipGroup.addView(this)
                }
            }
        }

    }
}
