/*
 * showData runs once per fragment instance. It pushes the section's guid, sort type and
 * date-filter flag into two view models and subscribes render to the filter preferences, the date
 * bounds and the filtered section list. Each time any of these changes, render rebuilds the whole
 * row model from the latest section list and the adapter applies it by diff. The filter
 * preferences load from shared preferences the first time options arrive, and closing a chip posts
 * a copy without that option. isInRange is the date test that render applies to items.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

import java.util.Calendar
import java.util.Date

/**
 * The rows of a section: its subsections and items, with the section's search, sort, filter
 * (options and date range, chosen in FilterDialogFragment, shown as chips) and map controls.
 */
open class ListFragmentSimple : SectionWidgetFragment() {

    companion object {
        fun newInstance(section: Section): ListFragmentSimple = ListFragmentSimple().apply {
            arguments = Bundle().apply { putSerializable(BUNDLE_KEY_SECTION, section) }
        }
    }

    private val sectionViewModel by lazy { ViewModelProviders.of(this)[SectionViewModel::class.java] }

    /**
     * Reused across renders; it is cleared at the start of each render.
     */
    private val model = MyDynamicWidgetListModel()
    private var searchWidget: SearchWidget? = null
    private var sections: List<SectionFull>? = null
    private var shownItems: List<ItemFull> = emptyList()
    /**
     * Guards showData so the observers are registered only once.
     */
    private var observing = false

    /**
     * Control types that ControlType.fromInt does not know are dropped. The set is computed once,
     * on first access.
     */
    private val controlTypes: Set<ControlType> by lazy {
        sectionOrNull?.controls?.mapNotNull { ControlType.fromInt(it.type) }?.toSet() ?: emptySet()
    }

    override fun showData() {
        val s = sectionOrNull ?: return
        // The observers live as long as the fragment; a re-created view keeps the adapter.
        if (observing) return
        observing = true
        w.showLoading()

        if (ControlType.SEARCH in controlTypes) {
            searchWidget = W.searchWidget({ sectionViewModel.searchText.value = it }, sectionColor)
        }
        // Only the first option of the first SORT control gives the order.
        s.controls.firstOrNull { it.type == ControlType.SORT.value }?.options?.firstOrNull()?.type?.let {
            sectionViewModel.sortType.value = it
        }
        sectionViewModel.sectionGuid.value = s.guid
        viewModel.sectionGuid.value = s.guid
        viewModel.filterFromTo.value = ControlType.FILTER_DATE in controlTypes

        if (ControlType.FILTER in controlTypes) {
            viewModel.filterOptions.observe(this, Observer { options ->
                if (viewModel.filterPrefs.value == null && !options.isNullOrEmpty()) {
                    viewModel.filterPrefs.value = FilterPrefs.loadFromSharedPrefs(s.guid, options)
                }
            })
        }
        // One observer serves three sources. render returns early until the section list has
        // arrived.
        val render = Observer<Any?> { render() }
        viewModel.filterPrefs.observe(this, render)
        viewModel.filterFrom.observe(this, render)
        viewModel.filterTo.observe(this, render)
        sectionViewModel.filteredSecEag(controlTypes).observe(this, Observer {
            sections = it
            render()
        })
    }

    private fun render() {
        val list = sections ?: return
        // The entry with this section's guid supplies the items; the other entries become
        // subsection rows.
        val main = list.firstOrNull { it.guid == sectionOrNull?.guid } ?: return
        // With no option chosen the filter is off.
        val prefs = viewModel.filterPrefs.value.takeIf { ControlType.FILTER in controlTypes && it?.selected?.isNotEmpty() == true }
        val from = viewModel.filterFrom.value
        val to = viewModel.filterTo.value

        // Example: with from = 3 May and to = 5 May, an item dated 4 May at 10:00 is kept, and one
        // dated 6 May is dropped.
        shownItems = main.items.filter { prefs?.shouldShowItem(it) ?: true }.filter { it.isInRange(from, to) }
        val rows = arrayListOf<ListItem>()
        // Subsections are left out while searching: the search narrows the items.
        if (sectionViewModel.searchText.value.isNullOrBlank()) {
            // A hidden value of null counts as visible.
            list.filter { it.guid != main.guid && it.hidden != true }.forEach { rows.add(ListItem(null, main, it)) }
        }
        shownItems.forEach { rows.add(ListItem(it, main)) }

        model.clear()
        searchWidget?.let { model.add(it) }
        // Chips appear only when the filter yields names, and tapping the chips widget reopens the
        // filter dialog.
        prefs?.getStringsForChips()?.takeIf { it.isNotEmpty() }?.let { names ->
            model.add(W.chipsWidget(ChipList(names) { removed ->
                viewModel.filterPrefs.postValue(prefs.removeAndCloneFromChip(removed))
            }).also { it.onClick = View.OnClickListener { showFilter() } })
        }
        model.addAll(ListItemResolver.resolve(rows, navigator, activity))
        // The empty text depends only on rows; the search widget and chips stay in the list.
        if (rows.isEmpty()) model.add(W.baseTextWidget("Nenalezeny žádné položky."))

        w.adapter?.updateDataUsingDiff(model)
        w.hideLoading()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (ControlType.FILTER in controlTypes || ControlType.FILTER_DATE in controlTypes) {
            createMenuItem("Filtr", null) { showFilter() }
        }
        if (ControlType.MAP in controlTypes) {
            createMenuItem("Mapa", Icon("assets://poi", appContext.getETColor(R.color.toolbarMenuItemTint)).drawable) {
                // The map gets exactly the items of the last render, so it matches the current
                // filter.
                navigator?.navigateToSectionMapFragment(ArrayList(shownItems), sectionTitle = sectionTitle, sectionColor = sectionColor)
            }
        }
    }

    fun showFilter() {
        val s = sectionOrNull ?: return
        // The tag check stops repeated taps from stacking a second dialog.
        if (childFragmentManager.findFragmentByTag("filter") == null) {
            FilterDialogFragment.newInstance(sectionColor, s.guid).show(childFragmentManager, "filter")
        }
    }

    override fun onDestroy() {
        // Items released until now are no longer new in this section.
        sectionOrNull?.let { CityguidePrefsCache.sectionRead(it.guid) }
        super.onDestroy()
    }

    /** The chip names; a chip closed by the user removes its option from the filter. */
    private class ChipList(names: List<String>, val onRemoved: (String) -> Unit) : ArrayList<String>(names) {
        /**
         * The callback fires only when the name was really in the list.
         */
        override fun remove(element: String): Boolean = super.remove(element).also { if (it) onRemoved(element) }
    }
}

/**
 * Works on a clone, so the caller's Calendar is unchanged. It returns 00:00:00.000 of that day, or
 * 23:59:59.999 when end is true.
 */
private fun Calendar.dayBound(end: Boolean): Date = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, if (end) 23 else 0)
    set(Calendar.MINUTE, if (end) 59 else 0)
    set(Calendar.SECOND, if (end) 59 else 0)
    set(Calendar.MILLISECOND, if (end) 999 else 0)
}.time

/** Some date of the item (or its start date) lies in the days from..to; true without a range. */
internal fun ItemFull.isInRange(from: Calendar?, to: Calendar?): Boolean {
    if (from == null && to == null) return true
    val start = from?.dayBound(false)
    val end = to?.dayBound(true)
    // A date missing one end uses the other, and a span with both ends null fails. Without any
    // dates, the item's own startDate forms a one-point span.
    val spans = dates.map { (it.startDate ?: it.endDate) to (it.endDate ?: it.startDate) }
        .ifEmpty { listOf(startDate to startDate) }
    // Overlap test. Example: with from = 5 May and to = 7 May, a span of 1 to 6 May passes. A span
    // of 1 to 4 May fails, because its end is before 5 May 00:00.
    return spans.any { (s, e) ->
        s != null && e != null && (end == null || !s.after(end)) && (start == null || !e.before(start))
    }
}
