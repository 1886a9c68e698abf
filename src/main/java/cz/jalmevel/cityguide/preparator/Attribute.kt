package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable
import com.tickaroo.tikxml.annotation.Attribute as XmlAttr

/** An attribute of an item (row of `attribute`, element `<attribute>`); also the entity of server answers. */
@Entity(tableName = "attribute", indices = [Index("attributeItem"), Index("type")])
@Xml(name = "attribute")
class Attribute : Serializable {
    @PrimaryKey(autoGenerate = true)
    @XmlAttr
    var guid: Long = 0

    /** Guid of the item the attribute belongs to. */
    @XmlAttr(name = "item")
    var attributeItem: Long? = null

    /** AttributeType value. */
    @XmlAttr
    var type: Int? = null

    @XmlAttr
    @ColumnInfo(name = "position")
    var order: Int? = null

    @PropertyElement
    var value: String? = null

    @PropertyElement
    var text: String? = null

    @XmlAttr
    var url: String? = null

    @XmlAttr
    var path: StringPath? = null
}
