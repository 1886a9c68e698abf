/*
 * Turns list rows into widgets. A row without an item becomes a subsection widget that navigates
 * to that section. A business-card item becomes a card when its card attribute exists. Any other
 * item becomes a plain row whose tap goes through open, which picks the screen by the item's type
 * through the optional navigator.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/** Makes the list widgets of items and subsections; a tap opens what the item's type says. */
object ListItemResolver {

    /**
     * mapNotNull drops a row that has neither an item nor a section, so the result can be shorter
     * than items.
     */
    fun resolve(items: List<ListItem>, navigator: NavigationController?, activity: FragmentActivity? = null): List<MyDynamicWidget<out DynamicViewHolder>> =
        items.mapNotNull { row ->
            val item = row.item
            when {
                item == null -> row.section?.let { s -> W.listItemWidgetFromSection(s, row.parentSection) { navigator?.navigate(s) } }
                // A business-card item without a BUSINESS_CARD attribute, or with a null value,
                // falls back to a plain row.
                item.type == ItemType.BUSINESS_CARD.value -> businessCard(item, row.parentSection)
                    ?: itemRow(item, row.parentSection, navigator, activity)
                else -> itemRow(item, row.parentSection, navigator, activity)
            }
        }

    private fun businessCard(item: ItemFull, parentSection: SectionFull?) =
        item.attributes.firstOrNull { it.type == AttributeType.BUSINESS_CARD.value }?.value
            ?.let { W.businessCardWidget(it, item, parentSection) }

    private fun itemRow(item: ItemFull, parentSection: SectionFull?, navigator: NavigationController?, activity: FragmentActivity?): ListItemWidgetV2 =
        W.listItemWidgetFromPojo(item, parentSection) { open(item, parentSection, navigator, activity) }

    /**
     * With a null navigator, a tap does nothing, except for a link when an activity is given.
     */
    private fun open(item: ItemFull, parentSection: SectionFull?, navigator: NavigationController?, activity: FragmentActivity?) {
        when (item.type) {
            ItemType.DEPARTS.value -> navigator?.navigateToDeparts(item)
            ItemType.SURVEY.value -> navigator?.navigateToSurveyDetailPribram(item.guid)
            ItemType.BOOKING.value -> navigator?.navigateToBookings(item)
            // The url goes to the navigator first; only when the navigator is null, or its
            // navigate yields null, does the url open through ACTION_VIEW in another app.
            ItemType.LINK.value -> item.url?.let { url ->
                navigator?.navigate(url) ?: activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            else -> navigator?.navigateToDetail(
                item,
                sectionColor = parentSection?.color?.takeIf { it.isNotBlank() }?.let { Color.parseColor("#$it") }
            )
        }
    }
}
