package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/**
 * A dashboard tile of a top-level section: its icon, title and the count of new items in a bubble.
 * [columns] is the number of tiles in a row, [computedWidth] the tile's width in px.
 */
abstract class BasicDashboardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    lateinit var icon: Icon
    lateinit var section: SectionBrief
    var bubbleCount: Int? = null
    var columns: Int = 2
    var computedWidth: Int = 0
}
