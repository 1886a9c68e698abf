/*
 * Builds the switch rows of the map filter, one for each leaf option. A row's checked state comes
 * from the view model's filterPrefs. Toggling a row puts a new prefs value into that LiveData,
 * with the option's value added or removed. newInstance packs its parameters with mapArguments.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.CompoundButton
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/** The section map whose filter rows are switches: any number of options at once. */
class SectionMapFragment : MapBoxMapFragment() {

    companion object {
        fun newInstance(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String,
                        sectionColor: Int?, path: String?) = SectionMapFragment().apply {
            arguments = mapArguments(items, itemGuids, sectionTitle, sectionColor, path)
        }
    }

    override fun filterRows(sectionGuid: Long, options: List<Option>): List<MyDynamicWidget<out DynamicViewHolder>> =
        filterLeaves(options).map { option ->
            val value = option.value.orEmpty()
            W.mapBoxMapFilterRowWidget(sectionGuid, option, option.name ?: "?",
                sectionColor = sectionColor,
                checked = viewModel.filterPrefs.value?.isChecked(option) == true).apply {
                // Assigning to filterPrefs.value notifies its observers. While filterPrefs holds
                // null, a toggle only updates the row's own checked flag.
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, switched ->
                    checked = switched
                    viewModel.filterPrefs.value?.let { prefs ->
                        viewModel.filterPrefs.value = if (switched) prefs.addAndClone(value) else prefs.removeAndCLone(value)
                    }
                }
            }
        }
}
