/*
 * Drops items that are hidden or whose dates have all passed, either from a plain item list or
 * from each section's items. The section variants replace each section's item list in place and
 * return the same receiver; the live-data variant only changes its current value.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.DateUtils

fun List<ItemFull>.ignoreHiddenAndPassed() = filter { p -> p.hidden != true}.filter { p -> isNotPassed(p.dates) }

fun LiveData<List<SectionFull>>.ignoreHiddenAndPassed(): LiveData<List<SectionFull>> {
    // If the live data has no value yet, nothing is filtered.
    value?.let {
        it.forEach {pojo ->
            pojo.items = pojo.items.filter { p -> p.hidden != true }.filter { p -> isNotPassed(p.dates) }
        }
    }
    return this
}

fun List<SectionFull>.sectionignoreHiddenAndPassed(): List<SectionFull> {
    this.forEach { sec ->
        sec.items = sec.items.filter { p -> p.hidden != true }.filter { p -> isNotPassed(p.dates) }
    }
    return this
}

// Items without any dates never expire
fun isNotPassed(dates: List<Date>) = when {
    dates.isEmpty() -> true
    dates.any { date ->
        when {
            // A date keeps the item if its end is still ahead; a date with neither end nor start
            // never does.
            date.endDate?.after(java.util.Date()) == true -> true
            date.endDate == null && date.startDate != null && DateUtils.isSameOrAfter(date.startDate!!) -> true
            else -> false
        }
    } -> true
    else -> false
}
