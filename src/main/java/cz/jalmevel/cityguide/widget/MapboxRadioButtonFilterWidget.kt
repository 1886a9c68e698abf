/*
 * Shows one radio-button filter row: a label with an optional alert superscript and a radio button
 * that mirrors checked. bind fills the holder and keeps it, so switchFromParent can later set the
 * button without firing onCheckedChanges.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.text.color
import androidx.core.text.scale
import androidx.core.text.superscript

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MapboxRadioButtonFilterWidget(val sectionGuid: kotlin.Long,
		val option: Option): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
	override val viewLayoutId: Int get() = R.layout.widget_mapboxmap_radio_button_filter

	var iconImageRes: Int? = null
	var text: String = ""

	var alertText: String = ""
	var tintColor: Int = Color.parseColor("#99b6245c")

	var checked = false
	var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
	var lastHolder: DynamicViewHolder? = null

	override fun bind(holder: DynamicViewHolder) {
		lastHolder = holder
		bindDefault(holder)
		val itemView = holder.itemView
		// With alertText "new", the label is followed by a green no-break space and "new", raised
		// and scaled to 0.75.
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
		// RadioButton.toggle only checks an unchecked button, so tapping a row that is already
		// selected leaves it selected and reports no change.
		itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
			itemView.findViewById<AppCompatRadioButton>(R.id.radioFilter).toggle()
		}
		// The listener is detached first so that restoring the stored state is not reported as a
		// user change.
		itemView.findViewById<AppCompatRadioButton>(R.id.radioFilter).setOnCheckedChangeListener(null)
		itemView.findViewById<AppCompatRadioButton>(R.id.radioFilter).isChecked = checked
		itemView.findViewById<AppCompatRadioButton>(R.id.radioFilter).setOnCheckedChangeListener(onCheckedChanges)

		// For an option with a value, the alert is reported to FilterPrefs and then cleared, so
		// the next bind shows plain text.
		option.value?.let { value ->
			if (alertText.isNotEmpty()) {
				FilterPrefs.optionNoticed(sectionGuid, value)
				alertText = ""

			}
		}
	}

	/**
	 * Null means no change; without a prior bind, only checked is stored.
	 */
	fun switchFromParent(value: Boolean? = null) {
		value?.let {
			this.checked = it
			lastHolder?.itemView?.findViewById<AppCompatRadioButton>(R.id.radioFilter)?.setOnCheckedChangeListener(null)
			lastHolder?.itemView?.findViewById<AppCompatRadioButton>(R.id.radioFilter)?.isChecked = it
			lastHolder?.itemView?.findViewById<AppCompatRadioButton>(R.id.radioFilter)?.setOnCheckedChangeListener(onCheckedChanges)
		}
	}
}
