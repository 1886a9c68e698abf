/*
 * Builds the two-column home grid from the top-level sections. showData observes the section list
 * and the importer's finished flag, and either change makes render rebuild the whole model. The
 * model holds the header, an optional no-data notice, then one tile per section that navigates to
 * that section on click. Bubble counts are computed synchronously on each render, from every
 * section's full contents and its stored read time.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FragmentNavigator.Companion.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV4
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The home screen: a header and a tile for each top-level section of the data, with the count of
 * items released since the section was last read when the section has a bubble-count control.
 */
class DashboardFragment : BaseDynamicWidgetFragmentV2() {

    private val columns = 2
    private var sections: List<SectionBrief> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.app_name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the linear layout set in the base class. The lookup gives dashboard tiles one
        // column and gives every other widget, such as the header, the full row.
        w.recyclerView?.layoutManager = GridLayoutManager(view.context, columns).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val widget = w.adapter?.model?.items?.getOrNull(position)
                    return if (widget is BasicDashboardWidget) 1 else columns
                }
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(sectionColor, sectionTitle, arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) != true)
            handleBottomNavigation(true)
        }
    }

    override fun showData() {
        DB.sectionDao().loadTopLevel().observe(viewLifecycleOwner) {
            // A null list is treated as no sections.
            sections = it ?: emptyList()
            render()
        }
        // Before the first import there are no sections: the text tells whether it still runs.
        DataImporter.finished.observe(viewLifecycleOwner) { render() }
    }

    private fun render() {
        val model = MyDynamicWidgetListModel()
        model.add(W.dasboardTopWidget(R.drawable.dashboard_header, View.OnClickListener { navigator?.navigateToSettings() }))
        if (sections.isEmpty()) {
            model.add(NoDataWidget().apply {
                // finished false means the import ended without success, so the error text shows.
                // null (no result yet) or true shows the loading text.
                text = getString(if (DataImporter.finished.value == false) R.string.error_text else R.string.dashboard_loading)
            })
        }
        val counts = bubbleCounts(sections)
        // Each tile gets an equal share of the screen width; for example, 1080 px over 2 columns
        // gives 540.
        val width = resources.displayMetrics.widthPixels / columns
        sections.forEach { s ->
            model.add(DashboardWidgetV4().also { tile ->
                tile.section = s
                tile.columns = columns
                tile.computedWidth = width
                tile.icon = Icon(s.iconUrl, getETColor(requireContext(), R.color.tileTextColor))
                // Sections without a bubble-count control are absent from counts, so their tile
                // gets null.
                tile.bubbleCount = counts[s.guid]
                tile.isClickable = true
                tile.setOnClickListener(View.OnClickListener { navigator?.navigate(s) })
            })
        }
        w.adapter?.updateData(model)
        hideLoading()
    }

    /** New items per section that has a bubble-count control. */
    private fun bubbleCounts(sections: List<SectionBrief>): Map<Long, Int> = runBlocking(Dispatchers.IO) {
        sections.mapNotNull { s ->
            val full = DB.sectionDao().getFull(s.guid) ?: return@mapNotNull null
            if (full.controls.none { it.type == ControlType.BUBBLE_COUNT.value }) return@mapNotNull null
            val readAt = CityguidePrefsCache.sectionReadAt(s.guid)
            // An item counts only if it is not hidden (null counts as visible) and its release
            // date is strictly after the read time. An item with no release date never counts.
            s.guid to full.items.count { it.hidden != true && it.releaseDate?.after(readAt) == true }
        }.toMap()
    }
}
