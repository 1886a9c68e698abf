package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ItemFull

/** Orders events by the start of their first date; events without one go last. */
class PinpointEventDateComparator : Comparator<ItemFull> {
    override fun compare(a: ItemFull, b: ItemFull): Int {
        val first = a.dates.firstOrNull()?.startDate?.time ?: Long.MAX_VALUE
        val second = b.dates.firstOrNull()?.startDate?.time ?: Long.MAX_VALUE
        return first.compareTo(second)
    }
}
