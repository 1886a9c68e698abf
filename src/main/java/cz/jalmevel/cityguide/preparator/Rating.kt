package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/** Rating of an item: `<rating average=".." count=".."><comment ../></rating>`; both null when it could not be loaded. */
@Xml(name = "rating")
class Rating {
    @Attribute
    var average: Double? = null

    @Attribute
    var count: Int? = null

    @Element
    var comments: MutableList<RatingComment>? = null

    val rating: Float? get() = average?.toFloat()
}
