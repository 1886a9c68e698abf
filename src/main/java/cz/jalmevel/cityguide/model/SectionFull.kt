package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Item

/** A section with its items (with their attributes, dates, contacts) and controls (with options). */
class SectionFull : SectionBrief() {
    @Relation(entity = Item::class, parentColumn = "guid", entityColumn = "section")
    var items: List<ItemFull> = emptyList()

    @Relation(entity = Control::class, parentColumn = "guid", entityColumn = "section")
    var controls: MutableList<ControlFull> = mutableListOf()
}
