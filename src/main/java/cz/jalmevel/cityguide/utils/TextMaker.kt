package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull

object TextMaker {

    /** List subtitle of an item: its first date, else its place, else its time text. */
    fun subtitle(item: ItemFull): String? =
        item.dates.firstOrNull()?.let { CityguideDateUtils.getFormattedDate(it) }?.takeIf { it.isNotBlank() }
            ?: item.place?.takeIf { it.isNotBlank() }
            ?: item.time?.takeIf { it.isNotBlank() }
}
