/*
 * Holds the LiveData of one widget screen, each driven by a key the screen sets. Posting a value
 * to sectionGuid, itemGuid or itemPoisUrls makes the matching switchMap drop its previous database
 * query and follow a new one. Until a key is set, the LiveData derived from it emits nothing. The
 * search result merges two sources, the query for the current searchText and the brief list of all
 * sections, and rebuilds one list whenever either emits. The booking form is created once per view
 * model, with phoneRequired taken at construction.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.Booking
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Option

import java.util.Calendar

/** State of one widget screen: its section filter, the detail's item, the booking form, the search. */
class CityguideViewModel : ViewModel() {

    // ── Filter of a section list ──────────────────────────────────────────────
    val sectionGuid = MutableLiveData<Long>()
    /**
     * Options are loaded for this section and for the FILTER control type only.
     */
    val filterOptions: LiveData<List<Option>> =
        Transformations.switchMap(sectionGuid) { DB.sectionDao().loadOptions(it, ControlType.FILTER.value) }
    /** The section offers the date range filter. */
    val filterFromTo = MutableLiveData<Boolean>()
    val filterFrom = MutableLiveData<Calendar?>()
    val filterTo = MutableLiveData<Calendar?>()
    val filterPrefs = MutableLiveData<FilterPrefs>()

    // ── Detail ────────────────────────────────────────────────────────────────
    val itemGuid = MutableLiveData<Long>()
    val itemEager: LiveData<ItemFull> = Transformations.switchMap(itemGuid) { DB.itemDao().loadFull(it) }
    val itemPoisUrls = MutableLiveData<List<String>>()
    val itemPois: LiveData<List<ItemFull>> = Transformations.switchMap(itemPoisUrls) { DB.itemDao().loadByUrls(it) }

    // ── Booking ───────────────────────────────────────────────────────────────
    val booking = Booking().apply { phoneRequired = c.bookingPhoneRequired }

    // ── Search ────────────────────────────────────────────────────────────────
    val searchText = MutableLiveData<String>()

    /** Visible, not passed items matching [searchText], each with its section (for the colour). */
    val mediatorLiveData: LiveData<List<ListItem>> = MediatorLiveData<List<ListItem>>().apply {
        val found = Transformations.switchMap(searchText) { DB.itemDao().search(it.trim()) }
        val sections = DB.sectionDao().loadAllBrief()
        // Recomputes from the current values of both sources. Text that trims to empty, such as "
        // ", gives an empty list even while found still holds older hits. Items whose section is
        // not among the loaded sections get a null parent.
        val update = {
            val text = searchText.value?.trim().orEmpty()
            val bySection = sections.value.orEmpty().associateBy { it.guid }
            value = if (text.isEmpty()) emptyList()
            else found.value.orEmpty().ignoreHiddenAndPassed().map { ListItem(it, it.section?.let { g -> bySection[g]?.asParent() }) }
        }
        addSource(found) { update() }
        addSource(sections) { update() }
    }

    /**
     * Only guid, title and color are copied; the other fields keep SectionFull's defaults.
     */
    private fun SectionBrief.asParent() = SectionFull().also {
        it.guid = guid
        it.title = title
        it.color = color
    }
}
