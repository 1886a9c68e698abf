package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/** Removes every row of the search screen except the search field. */
object ShowDataRemoveFilter : (MyDynamicWidget<out DynamicViewHolder>) -> Boolean {
    override fun invoke(widget: MyDynamicWidget<out DynamicViewHolder>): Boolean = widget !is SearchWidget
}
