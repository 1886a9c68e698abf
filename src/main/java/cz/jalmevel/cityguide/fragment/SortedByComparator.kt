package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Attribute

/** Attributes in their order in the data (unordered ones last). */
class SortedByComparator : Comparator<Attribute> {
    override fun compare(a: Attribute, b: Attribute): Int =
        compareValuesBy(a, b, { it.order ?: Int.MAX_VALUE }, { it.guid })
}
