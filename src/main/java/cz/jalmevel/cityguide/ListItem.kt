package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull

/** A row of a list: an item of [parentSection], or (item null) its subsection [section]. */
class ListItem(val item: ItemFull?, val parentSection: SectionFull?, val section: SectionBrief? = null)
