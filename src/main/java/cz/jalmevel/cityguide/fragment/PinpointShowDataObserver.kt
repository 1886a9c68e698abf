/*
 * Turns a pair of item lists into the pinpoint screen's widget list and hands it to the fragment's
 * adapter. It is an observer: each emission with both lists present rebuilds the content from
 * scratch. The content is a spacer, a news header, every message, an events header, and the
 * nearest upcoming events.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.network.experimental.Tupple2
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.util.Date
import kotlin.math.min

internal class PinpointShowDataObserver(private val fragment: PinpointFragment) :
        Observer<Tupple2<out List<ItemFull>?, out List<ItemFull>?>> {

    /**
     * If either half of the pair is null, the method returns before building anything, so the
     * adapter keeps whatever it showed before.
     */
    override fun onChanged(pair: Tupple2<out List<ItemFull>?, out List<ItemFull>?>) {
        val msgs = pair.first
        msgs ?: return
        val events = pair.second
        events ?: return
        val model = MyDynamicWidgetListModel()
        model.add(SpaceWidget().apply { heightPx = getDp(8) })

        // ZPRÁVY
        model.add(
                W.listHeaderWidget(
                        "Poslední aktuality", true,
                        "Zobrazit vše"
                ) { pinpointMessagesAction(this, msgs, events) }
        )
        // All messages are shown in the order received, with no limit.
        model.addAll(
                ListItemResolver.resolve(
                        msgs.map { ListItem(it, null) },
                        fragment.navigator
                )
        )

        // BLÍŽÍCÍ SE AKCE
        model.add(
                W.listHeaderWidget(
                        "Blížící se akce", false,
                        "Zobrazit vše"
                ) {
                    // Each tap on the header navigates on the first brief the query emits only.
                    fragment.observeOnce(App.database.sectionDao().loadBriefByUrl(c.eventsScheme)) { brief ->
                        fragment.navigator?.navigate(brief)
                    }
                }
        )

        // AKTUÁLNÍ UDÁLOSTI
        val filtered = events
                .filter { it.dates.isNotEmpty() && (it.dates[0].startDate?.time ?: 0L) > Date().time }
                .sortedWith(PinpointEventDateComparator())
        // An event is kept only if its first date starts after the current moment. A null start
        // counts as 0, so that event is dropped. After sorting, at most three are kept: five
        // future events give indices 0 to 2, two give both, and none gives an empty list.
        val eventsTmp = filtered.subList(0, min(filtered.size, 3))
        // The model is handed to the adapter only after it is complete; a null adapter means
        // nothing is shown.
        model.addAll(
                ListItemResolver.resolve(eventsTmp.map { ListItem(it, null) }, fragment.navigator)
        )

        // COMMIT
        fragment.w.adapter?.updateData(model)
    }
}
