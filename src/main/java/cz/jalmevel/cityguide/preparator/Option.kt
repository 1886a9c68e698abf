package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import java.io.Serializable

/**
 * An option of a control (row of `option`, element `<option>`). For filters, [value] is matched
 * with the item attributes of type 12 (AttributeType.FILTER). Equal by content (used as map key).
 */
@Entity(tableName = "option", indices = [Index("control")])
@Xml(name = "option")
class Option : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Attribute
    var control: Long? = null

    /** OptionType value. */
    @Attribute
    var type: Int? = null

    @Attribute
    @ColumnInfo(name = "position")
    var order: Int? = null

    @Attribute
    var name: String? = null

    @Attribute
    var value: String? = null

    @Attribute
    var iconUrl: String? = null

    override fun equals(other: Any?) = other is Option && other.control == control && other.type == type &&
            other.order == order && other.name == name && other.value == value && other.iconUrl == iconUrl

    override fun hashCode() = listOf(control, type, order, name, value, iconUrl).hashCode()
}
