package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

/** A section of the guide (row of `section`, element `<section>` of the data). [parent] null = top level. */
@Entity(tableName = "section")
@Xml(name = "section")
open class Section : Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var parent: Long? = null

    @Attribute
    @ColumnInfo(name = "position")
    var order: Int? = null

    @Attribute
    var title: String? = null

    @Attribute
    var subtitle: String? = null

    /** Scheme url, e.g. cityguide://list/<guid> (see data-api.md). */
    @Attribute
    var url: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var thumbnailUrl: String? = null

    @Attribute
    var thumbnailPath: StringPath? = null

    /** Hex colour without '#'. */
    @Attribute
    var color: String? = null

    @Attribute
    var hidden: Boolean? = null
}
