/*
 * Holds the rows that the recycler adapter reads by position. Iteration runs over the same list,
 * so removing through the iterator removes rows. No changes are announced here; the model is
 * handed to the adapter's update methods.
 */
package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The rows of a widget list, in display order.
 */
class MyDynamicWidgetListModel : MutableIterable<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>> {

    val items: MutableList<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>> = ArrayList()

    fun add(widget: MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>) {
        items.add(widget)
    }

    fun add(index: Int, widget: MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>) {
        // index must be between 0 and size, else the list throws.
        items.add(index, widget)
    }

    fun addAll(widgets: Collection<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>>) {
        items.addAll(widgets)
    }

    fun clear() = items.clear()

    fun size(): Int = items.size

    override fun iterator(): MutableIterator<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>> = items.iterator()
}
