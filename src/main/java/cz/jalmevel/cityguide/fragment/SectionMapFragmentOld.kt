/*
 * Builds radio-style map filter rows: a made-up "all" option comes first, then each leaf option.
 * All rows share one rows list, so selecting one row can switch the others off. Selecting a leaf
 * calls addRemoveAndClone with that value and the remaining leaf values. Selecting "all" removes
 * every leaf value from filterPrefs.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.CompoundButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.widget.MapboxRadioButtonFilterWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/** The older section map: its filter rows are radio buttons, one option (or all) at a time. */
class SectionMapFragmentOld : MapBoxMapFragment() {

    companion object {
        fun newInstance(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String,
                        sectionColor: Int?, path: String?) = SectionMapFragmentOld().apply {
            arguments = mapArguments(items, itemGuids, sectionTitle, sectionColor, path)
        }
    }

    override fun filterRows(sectionGuid: Long, options: List<Option>): List<MyDynamicWidget<out DynamicViewHolder>> {
        val leaves = filterLeaves(options)
        val values = leaves.mapNotNull { it.value }
        // The "all" row is a blank Option with no value. Later it is told apart by identity (===)
        // when checking and by its null value when switched.
        val all = Option().apply { name = getString(R.string.map_filter_all) }
        val prefs = viewModel.filterPrefs.value
        val rows = ArrayList<MapboxRadioButtonFilterWidget>()
        (listOf(all) + leaves).forEach { option ->
            rows += W.mapBoxMapRadioFilterRowWidget(sectionGuid, option, option.name ?: "?",
                sectionColor = sectionColor,
                checked = if (option === all) prefs?.selected.isNullOrEmpty() else prefs?.isChecked(option) == true,
                onSwitch = CompoundButton.OnCheckedChangeListener { _, switched ->
                    if (!switched) return@OnCheckedChangeListener
                    // The listener captures rows, and the list is complete before any tap can
                    // happen, so every other row is turned off.
                    rows.filter { it.option !== option }.forEach { it.switchFromParent(false) }
                    val current = viewModel.filterPrefs.value ?: return@OnCheckedChangeListener
                    val value = option.value
                    viewModel.filterPrefs.value =
                        if (value == null) values.fold(current) { p, v -> p.removeAndCLone(v) }
                        else current.addRemoveAndClone(value, values - value)
                })
        }
        return rows
    }
}
