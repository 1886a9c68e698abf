package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull

import java.text.Collator
import java.text.Normalizer
import java.util.Locale

/** A section with its subsections, whose items follow the section's search and sort controls. */
class SectionViewModel : ViewModel() {
    val sectionGuid = MutableLiveData<Long>()
    val searchText = MutableLiveData<String>()
    val sortType = MutableLiveData<Int>()

    /**
     * The section and its direct subsections; their visible, not passed items narrowed by
     * [searchText] (with SEARCH) and ordered by [sortType] (with SORT), else by their order.
     */
    fun filteredSecEag(controlTypes: Set<ControlType>): LiveData<List<SectionFull>> {
        val tree = Transformations.switchMap(sectionGuid) { DB.sectionDao().loadFullTree(it) }
        val result = MediatorLiveData<List<SectionFull>>()
        var sections: List<SectionFull>? = null
        var allItems: Map<Long, List<ItemFull>> = emptyMap()
        val update = {
            sections?.let { list ->
                val text = if (ControlType.SEARCH in controlTypes) searchText.value.orEmpty() else ""
                val sort = if (ControlType.SORT in controlTypes) sortType.value else null
                list.forEach { s ->
                    s.items = allItems[s.guid].orEmpty().ignoreHiddenAndPassed()
                        .filter { it.matchesSearch(text) }
                        .sortedWith(itemComparator(sort))
                }
                result.value = list
            }
        }
        result.addSource(tree) { list ->
            sections = list
            allItems = list.associate { it.guid to it.items }
            update()
        }
        result.addSource(searchText) { update() }
        result.addSource(sortType) { update() }
        return result
    }
}

private fun String.folded(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase(Locale.ROOT)

/** Title or place contains [text], ignoring case and diacritics; a blank text matches all. */
fun ItemFull.matchesSearch(text: String): Boolean {
    val query = text.trim().folded()
    return query.isEmpty() || listOfNotNull(title, place).any { it.folded().contains(query) }
}

/** Order of a sort option type (OptionType.SORT_BY_*); by the items' order otherwise. */
fun itemComparator(sortType: Int?): Comparator<ItemFull> {
    val byOrder = compareBy<ItemFull, Int?>(nullsLast()) { it.order }.thenBy { it.guid }
    val collator = Collator.getInstance(Locale("cs", "CZ"))
    return when (sortType) {
        OptionType.SORT_BY_TITLE.value -> Comparator<ItemFull> { a, b -> collator.compare(a.title.orEmpty(), b.title.orEmpty()) }.then(byOrder)
        // Events by their start, then news from the newest release.
        OptionType.SORT_BY_DATE.value -> compareBy<ItemFull, java.util.Date?>(nullsLast()) { item ->
            item.startDate ?: item.dates.mapNotNull { it.startDate }.minOrNull()
        }.then(compareByDescending<ItemFull, java.util.Date?>(nullsFirst()) { it.releaseDate }).then(byOrder)
        else -> byOrder
    }
}
