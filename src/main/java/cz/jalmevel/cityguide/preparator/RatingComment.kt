/*
 * TikXml fills one comment of a rating answer: its stars and date text come from attributes, and
 * its description from a child element.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

/** One rating with its comment (`<comment rating=".." createdAtText=".."><description>..</description></comment>`). */
@Xml(name = "comment")
class RatingComment {
    @Attribute
    var rating: Int? = null

    @Attribute
    var createdAtText: String? = null

    @PropertyElement
    var description: String? = null
}
