/*
 * TikXml reads the data element into flat lists, one for each kind of row. The rows refer to each
 * other only through guid columns such as section, item or control.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.cityguide.model.Contact

/** The whole data set of the importer (data.xml): flat lists of rows linked by guids. */
@Xml(name = "data")
class PreparatorData {
    @Attribute
    var version: String? = null

    @Element
    var sections: MutableList<Section>? = null

    @Element
    var items: MutableList<Item>? = null

    /**
     * This name is fully qualified because the TikXml Attribute annotation is imported under the
     * same simple name.
     */
    @Element
    var attributes: MutableList<cz.jalmevel.cityguide.preparator.Attribute>? = null

    @Element
    var dates: MutableList<Date>? = null

    @Element
    var contacts: MutableList<Contact>? = null

    @Element
    var controls: MutableList<Control>? = null

    @Element
    var options: MutableList<Option>? = null
}
