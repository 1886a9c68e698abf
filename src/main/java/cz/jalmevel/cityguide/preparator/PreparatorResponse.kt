package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/** Answer of the server's form calls (booking, reports, survey): `<response id=".." message=".."><entities><attribute ../></entities></response>`. */
@Xml(name = "response")
class PreparatorResponse {
    @Attribute
    var id: String? = null

    @Attribute
    var message: String? = null

    @Element
    var entities: Entities? = null
}

@Xml(name = "entities")
class Entities {
    @Element
    var attribute: MutableList<cz.jalmevel.cityguide.preparator.Attribute>? = null
}
