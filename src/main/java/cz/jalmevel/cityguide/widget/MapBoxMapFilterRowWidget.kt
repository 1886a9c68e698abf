/*
 * Shows one map filter row: an optional icon, a label with an optional alert superscript, and a
 * switch that mirrors checked. bind fills a holder and remembers it, and switchFromParent later
 * pushes a new state into that same view. Both paths detach onCheckedChanges while setting the
 * switch, so only user taps reach the listener.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.text.color
import androidx.core.text.scale
import androidx.core.text.superscript

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MapBoxMapFilterRowWidget(val sectionGuid: kotlin.Long,
                               val option: Option): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_mapboxmap_filter_row

    var icon: Icon? = null
    var text: String = ""

    var alertText: String = ""
    var tintColor: Int = Color.parseColor("#99b6245c")

    var checked = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Holder from the most recent bind, which switchFromParent writes to; it stays null until the
     * first bind.
     */
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        bindDefault(holder)
        val itemView = holder.itemView
        // With no icon, or with images hidden, the image view is left empty.
        itemView.findViewById<ImageView>(R.id.imageIcon).setImageDrawable(null)
        icon?.let {
            if (!c.hideFilterImage) {
                itemView.findViewById<ImageView>(R.id.imageIcon).setImageDrawable(it.drawable)
            }
        }
        // For example, text "Museums" with alertText "new" shows "Museums" followed by a green
        // no-break space and "new", raised and at 0.75 size; the no-break space keeps the alert
        // from wrapping away from the label.
        itemView.findViewById<TextView>(R.id.textRow)
                .text = if (alertText.isBlank()) {
            text
        } else {
            // alert text is appended as a small green superscript
            SpannableStringBuilder(text).color(Color.parseColor("#77B265")) {
                superscript {
                    scale(0.75f) {
                        append("\u00a0" + alertText)
                    }
                }
            }
        }
        // Tapping anywhere in the row toggles the switch, which then fires the attached listener.
        itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
            itemView.findViewById<SwitchCompat>(R.id.switchFilter).toggle()
        }
        itemView.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(null)
        itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
        itemView.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(onCheckedChanges)

        // An alert is shown once: for an option with a value it is reported to FilterPrefs and
        // cleared, so the next bind shows the plain label.
        option.value?.let { value ->
            if (alertText.isNotEmpty()) {
                FilterPrefs.optionNoticed(sectionGuid, value)
                alertText = ""

            }
        }
    }

    /**
     * A null value does nothing; before any bind, only the checked field changes.
     */
    fun switchFromParent(value: Boolean? = null) {
        value?.let {
            this.checked = it
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.setOnCheckedChangeListener(null)
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.isChecked = it
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.setOnCheckedChangeListener(onCheckedChanges)
        }
    }
}
