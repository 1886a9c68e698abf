package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Maps widgets to RecyclerView view types: one view type per widget class (widgets that share a
 * layout bind it differently), remembering a widget of each type so the adapter can create holders
 * for it.
 */
class MyMapperContext {

    private val types = HashMap<Class<*>, Int>()
    private val widgetsByType = HashMap<Int, MyDynamicWidget<*>>()

    fun viewTypeOf(widget: MyDynamicWidget<*>): Int {
        val type = types.getOrPut(widget.javaClass) { types.size }
        widgetsByType.getOrPut(type) { widget }
        return type
    }

    fun widgetOf(viewType: Int): MyDynamicWidget<*> =
        widgetsByType[viewType] ?: throw IllegalStateException("No widget for view type $viewType")
}
