/*
 * Room loads an item row together with the attribute, date and contact rows that point at its
 * guid. Attributes match on their attributeItem column; dates and contacts match on item.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item

/** An item with its attributes, dates and contacts. */
class ItemFull : Item() {
    @Relation(parentColumn = "guid", entityColumn = "attributeItem")
    var attributes: List<Attribute> = emptyList()

    @Relation(parentColumn = "guid", entityColumn = "item")
    var dates: List<Date> = emptyList()

    @Relation(parentColumn = "guid", entityColumn = "item")
    var contacts: List<Contact> = emptyList()
}
