package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

/** An item of a section (row of `item`, element `<item>` of the data). */
@Entity(tableName = "item", indices = [Index("section")])
@Xml(name = "item")
open class Item : Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    /** Guid of the section the item belongs to. */
    @Attribute
    var section: Long? = null

    /** ItemType value. */
    @Attribute
    var type: Int? = null

    @Attribute
    @ColumnInfo(name = "position")
    var order: Int? = null

    @Attribute
    var title: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var latitude: Float? = null

    @Attribute
    var longitude: Float? = null

    @Attribute
    var place: String? = null

    @PropertyElement
    var text: String? = null

    @PropertyElement
    var textHtml: String? = null

    /** Content blocks as block JSON (BlockRenderer). */
    @PropertyElement
    var textBlocks: String? = null

    /** Opening hours text. */
    @PropertyElement
    var time: String? = null

    @Attribute
    var url: String? = null

    @Attribute
    var thumbnailUrl: String? = null

    @Attribute
    var thumbnailPath: StringPath? = null

    @Attribute
    var startDate: java.util.Date? = null

    @Attribute
    var releaseDate: java.util.Date? = null

    @Attribute
    var hidden: Boolean? = null
}
