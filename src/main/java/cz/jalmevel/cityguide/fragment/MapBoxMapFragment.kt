/*
 * Arguments set the view model's sources once: items, item guids and a GPX path. The view then
 * observes the view model's layers, filter preferences, route and filter options. Each change to
 * the layers or preferences redraws the markers through showMarkers, which also refills
 * shownItems, the map that marker taps use to find the item for the info panel. The filter's
 * section guid comes from the items when they share one section. The filter options then load the
 * saved preferences and fill the panel rows that subclasses build in filterRows.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.utils.TextMaker
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.cityguide.widget.RoundedButtonMap
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.mapstub.MapCanvasView

/**
 * Map of items: their markers with the city's stops and car parks, the route of a GPX file, the
 * section's filter in a resizable panel (opened by the button) and an info panel for a tapped
 * marker that opens the item.
 */
abstract class MapBoxMapFragment : BaseFragment() {

    companion object {
        private const val ARG_ITEMS = "items"
        private const val ARG_ITEM_GUIDS = "itemGuids"
        private const val ARG_TITLE = "sectionTitle"
        private const val ARG_COLOR = "sectionColor"
        private const val ARG_PATH = "path"

        /**
         * The color is stored only when it is non-null, so onCreate can detect its absence with
         * containsKey.
         */
        fun mapArguments(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String,
                         sectionColor: Int?, path: String?) = Bundle().apply {
            putSerializable(ARG_ITEMS, items)
            putSerializable(ARG_ITEM_GUIDS, itemGuids)
            putString(ARG_TITLE, sectionTitle)
            sectionColor?.let { putInt(ARG_COLOR, it) }
            putString(ARG_PATH, path)
        }
    }

    val viewModel: MapViewModelNew by lazy { ViewModelProviders.of(this).get(MapViewModelNew::class.java) }

    var sectionTitle: String = ""
    var sectionColor: Int = 0

    /** The items with a marker, by guid. */
    private val shownItems = HashMap<Long, ItemFull>()

    /** Rows of the filter panel for the [options] of section [sectionGuid]. */
    abstract fun filterRows(sectionGuid: Long, options: List<Option>): List<MyDynamicWidget<out DynamicViewHolder>>

    /** The options an item can match: the third-level ones, or all when the filter has one level. */
    protected fun filterLeaves(options: List<Option>): List<Option> {
        // Options with a null value are dropped. Example: option A has order 2 and the third-level
        // type, and option B has order 1 and another type; this returns [A]. Without any
        // third-level option, it returns [B, A].
        val withValue = options.sortedBy { it.order }.filter { it.value != null }
        return withValue.filter { it.type == OptionType.THIRD_LEVEL_FILTER.value }.ifEmpty { withValue }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        sectionTitle = args.getString(ARG_TITLE).orEmpty()
        // A missing color falls back to defaultSectionColor.
        sectionColor = if (args.containsKey(ARG_COLOR)) args.getInt(ARG_COLOR)
        else ContextCompat.getColor(requireContext(), R.color.defaultSectionColor)
        // The view model outlives a re-created fragment; its sources are set once.
        if (viewModel.section.value == null) {
            @Suppress("UNCHECKED_CAST")
            viewModel.section.value = (args.getSerializable(ARG_ITEMS) as? ArrayList<ItemFull>).orEmpty()
            @Suppress("UNCHECKED_CAST")
            (args.getSerializable(ARG_ITEM_GUIDS) as? ArrayList<Long>)?.let { viewModel.itemGuids.value = it }
            // The route is loaded only when a path was given.
            args.getString(ARG_PATH)?.let { viewModel.loadRoute(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MapCanvasView>(R.id.mapCanvas).apply {
            routeColor = sectionColor
            // Marker ids are item guids, so the lookup finds the item; a marker with an unknown id
            // is ignored.
            onMarkerClick = { marker -> shownItems[marker.id]?.let { showInfo(it) } }
            // Tapping the map outside a marker hides the info panel.
            onMapClick = { view.findViewById<View>(R.id.mapInfo).visible(false) }
        }
        val filterAdapter = MyDynamicWidgetRecyclerAdapter(requireContext(), MyMapperContext())
        view.findViewById<RecyclerView>(R.id.filterList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = filterAdapter
        }

        viewModel.allItems.observe(viewLifecycleOwner, Observer { showMarkers() })
        viewModel.filterPrefs.observe(viewLifecycleOwner, Observer { showMarkers() })
        viewModel.route.observe(viewLifecycleOwner, Observer { gpx ->
            view.findViewById<MapCanvasView>(R.id.mapCanvas).route = gpx.points.map { it.lat to it.lon }
        })
        viewModel.filterOptions.observe(viewLifecycleOwner, Observer { options ->
            val guid = viewModel.sectionGuid.value ?: return@Observer
            if (options.isNullOrEmpty()) return@Observer
            // The saved preferences are loaded only once, so a later emission keeps the current
            // choice.
            if (viewModel.filterPrefs.value == null) {
                viewModel.filterPrefs.value = FilterPrefs.loadFromSharedPrefs(guid, options)
            }
            filterAdapter.updateData(MyDynamicWidgetListModel().apply { addAll(filterRows(guid, options)) })
            // The filter button appears only after non-empty options arrive.
            showFilterButton()
        })
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
    }

    private fun showMarkers() {
        val layers = viewModel.allItems.value ?: return
        val canvas = view?.findViewById<MapCanvasView>(R.id.mapCanvas) ?: return
        // Only the section and items layers count as the map's own items; the MHD and parking
        // layers are never filtered.
        val own = layers[MapViewModelNew.KEY_SECTION].orEmpty() + layers[MapViewModelNew.KEY_ITEMS].orEmpty()
        // The filter belongs to the section all the map's own items are in.
        if (viewModel.sectionGuid.value == null) {
            // Set only when exactly one distinct section exists; mixed sections or no section
            // leave it null.
            own.mapNotNull { it.section }.distinct().singleOrNull()?.let { viewModel.sectionGuid.value = it }
        }
        // Nothing selected in the filter shows every item.
        val prefs = viewModel.filterPrefs.value?.takeIf { it.selected.isNotEmpty() }
        val context = canvas.context
        val mhdColor = ContextCompat.getColor(context, R.color.mapMhd)
        val parkingColor = ContextCompat.getColor(context, R.color.mapParking)
        // Order matters. Own items come first, then MHD, then parking. For a guid that appears
        // twice, only the first occurrence gets a marker, so it keeps that layer's color.
        val drawn = own.filterIsInstance<ItemFull>().filter { prefs?.shouldShowItem(it) ?: true }.map { it to sectionColor } +
                layers[MapViewModelNew.KEY_MHD].orEmpty().filterIsInstance<ItemFull>().map { it to mhdColor } +
                layers[MapViewModelNew.KEY_PARKING].orEmpty().filterIsInstance<ItemFull>().map { it to parkingColor }

        shownItems.clear()
        val markers = ArrayList<MapCanvasView.Marker>()
        drawn.forEach { (item, color) ->
            val lat = item.latitude ?: return@forEach
            val lng = item.longitude ?: return@forEach
            if (shownItems.put(item.guid, item) == null) markers += MapCanvasView.Marker(item.guid, lat.toDouble(), lng.toDouble(), color)
        }
        canvas.markers = markers
    }

    private fun showInfo(item: ItemFull) {
        val host = view?.findViewById<ViewGroup>(R.id.mapInfo) ?: return
        // Subtitle priority: a DEPARTS item shows the departures text, then the free-spots
        // attribute, then TextMaker's subtitle.
        val subtitle = if (item.type == ItemType.DEPARTS.value) getString(R.string.map_departures)
        else item.attributes.find { it.type == AttributeType.PARKING_FREE_SPOTS.value }?.value
            ?.let { getString(R.string.map_free_spots, it) }
            ?: TextMaker.subtitle(item)
        val info = W.mapInfoWidget(item.title, subtitle, View.OnClickListener { open(item) })
        info.isClickable = true
        showWidget(host, info)
    }

    private fun open(item: ItemFull) {
        // DEPARTS items open the departures screen; others open the detail in the section color.
        if (item.type == ItemType.DEPARTS.value) navigator?.navigateToDeparts(item)
        else navigator?.navigateToDetail(item, sectionColor = sectionColor)
    }

    private fun showFilterButton() {
        val host = view?.findViewById<ViewGroup>(R.id.mapButton) ?: return
        val panel = view?.findViewById<View>(R.id.filterPanel) ?: return
        // The visibility is captured when the button is built. A click toggles the panel and
        // rebuilds the button, so the label follows the new state.
        val opened = panel.visibility == View.VISIBLE
        val button = RoundedButtonMap().apply {
            text = getString(if (opened) R.string.map_filter_hide else R.string.map_filter)
            fillColor = sectionColor
            bgColorRes = R.color.transparent
            setOnClickListener(View.OnClickListener {
                panel.visible(!opened)
                showFilterButton()
            })
        }
        showWidget(host, button)
    }

    /** Shows a single widget in [host], outside a list. */
    private fun showWidget(host: ViewGroup, widget: MyDynamicWidget<DynamicViewHolder>) {
        // Clearing first makes a repeated call replace the earlier widget instead of stacking on
        // it.
        host.removeAllViews()
        val holder = widget.getViewHolder(host)
        host.addView(holder.itemView)
        // The widget is bound after its view is attached to the host.
        widget.bindView(holder)
        host.visible(true)
    }
}
