/*
 * Each date row of an item is read from a date element and stored in Room. The row links to its
 * item through item.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import java.io.Serializable

/** A date (range) of an item (row of `date`, element `<date>`). */
@Entity(tableName = "date", indices = [Index("item")])
@Xml(name = "date")
class Date : Serializable {
    /**
     * The XML has no id, so it stays 0 and Room generates a new one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Attribute
    var item: Long? = null

    @Attribute
    var startDate: java.util.Date? = null

    @Attribute
    var endDate: java.util.Date? = null
}
