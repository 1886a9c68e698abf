package cz.jalmevel.cityguide.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import java.io.Serializable

/** A contact of an item (row of `contact`, element `<contact>`): [type] 1 phone, 2 e-mail, 3 spoon. */
@Entity(tableName = "contact", indices = [Index("item")])
@Xml(name = "contact")
class Contact : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Attribute
    var item: Long? = null

    @Attribute
    var type: Int = 0

    @Attribute
    var title: String? = null

    @Attribute
    var value: String? = null
}
