/*
 * Reads the stop id from the item's DEPARTS_STOP attribute and asks CityguideClient for that
 * stop's departures, observed with the view lifecycle. It renders either one row per timed
 * departure plus a source footer, or a single text row. The item arrives as a Serializable
 * argument, is read lazily, and gives the screen its title.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.Departures
import cz.jalmevel.cityguide.widget.ListItemWidgetMHD
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.Date

/** Next departures from a public transport stop (the item's DEPARTS_STOP attribute), from the server. */
class ListFragmentSimpleMHD : BaseDynamicWidgetFragmentV2() {

    companion object {
        private const val ARG_ITEM = "item"

        fun newInstance(item: ItemFull) = ListFragmentSimpleMHD().apply {
            arguments = Bundle().apply { putSerializable(ARG_ITEM, item) }
        }
    }

    /**
     * Throws when there are no arguments or the argument is not an ItemFull.
     */
    private val item by lazy { requireArguments().getSerializable(ARG_ITEM) as ItemFull }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = item.title.orEmpty()
    }

    override fun showData() {
        val stop = item.attributes.find { it.type == AttributeType.DEPARTS_STOP.value }?.value
            ?: return showText(R.string.departs_none)
        showLoading()
        CityguideClient.getInstance().getDepartures(stop).observe(viewLifecycleOwner, Observer { response ->
            hideLoading()
            when (response) {
                is ApiSuccessResponse -> showDepartures(response.body)
                is ApiErrorResponse -> {
                    showText(R.string.departs_error)
                    if (response.isNetworkUnavailable) registerRefreshObserver()
                }
                else -> showText(R.string.departs_none)
            }
        })
    }

    private fun showDepartures(departures: Departures) {
        val model = MyDynamicWidgetListModel()
        // Departures without a time are dropped, and the rest are sorted earliest first.
        val rows = departures.departures.orEmpty().filter { it.time != null }.sortedBy { it.time }
        if (rows.isEmpty()) model.add(W.baseTextWidget(getString(R.string.departs_none)))
        rows.forEach { departure ->
            val delay = departure.delay ?: 0
            model.add(ListItemWidgetMHD().apply {
                titleText = departure.direction.orEmpty()
                subtitleText = departure.time.toString("HH:mm")
                busNumber = departure.line.orEmpty()
                // Example: a delay of 3 gives the delay text in the delaySmall color, while 0 or a
                // negative delay gives the on-time text.
                delayText = if (delay > 0) getString(R.string.departs_delay, delay) else getString(R.string.departs_on_time)
                delayColor = ContextCompat.getColor(requireContext(), delayColorRes(delay))
                accesible = departure.accessible == true
            })
        }
        model.add(W.departsFooterRopid().apply {
            // A missing update time falls back to the current time.
            date = departures.updated ?: Date()
            // Only the part after "://" is shown.
            departures.source?.let { url = it.substringAfter("://") }
        })
        // Replaces the whole list; no diff is made.
        w.adapter?.updateData(model)
    }

    /** On time green, up to 4 minutes late orange, more red. */
    private fun delayColorRes(delay: Int) = when {
        delay <= 0 -> R.color.delayNone
        // Covers delays of 1 to 4 minutes; 5 and more fall to delayBig.
        delay < 5 -> R.color.delaySmall
        else -> R.color.delayBig
    }

    private fun showText(@StringRes text: Int) {
        // Replaces the whole list with one text row.
        w.adapter?.updateData(MyDynamicWidgetListModel().apply { add(W.baseTextWidget(getString(text))) })
    }
}
