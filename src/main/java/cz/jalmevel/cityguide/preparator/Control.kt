package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import java.io.Serializable

/** A control of a section (search, sort, filter, ...; row of `control`, element `<control>`). */
@Entity(tableName = "control", indices = [Index("section")])
@Xml(name = "control")
open class Control : Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var section: Long? = null

    /** ControlType value. */
    @Attribute
    var type: Int? = null
}
