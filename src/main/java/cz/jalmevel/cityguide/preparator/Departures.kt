package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml

/** Next departures of a stop: `<departures stop=".." updated=".." source=".."><departure ../></departures>`. */
@Xml(name = "departures")
class Departures {
    @Attribute
    var stop: String? = null

    @Attribute
    var updated: java.util.Date? = null

    /** Url of the timetable source, shown in the footer. */
    @Attribute
    var source: String? = null

    @Element
    var departures: MutableList<Departure>? = null
}

@Xml(name = "departure")
class Departure {
    @Attribute
    var line: String? = null

    @Attribute
    var direction: String? = null

    @Attribute
    var time: java.util.Date? = null

    /** Delay in minutes. */
    @Attribute
    var delay: Int? = null

    @Attribute
    var accessible: Boolean? = null
}
