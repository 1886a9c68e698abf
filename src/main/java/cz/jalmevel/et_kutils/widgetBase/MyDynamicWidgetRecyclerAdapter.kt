package cz.jalmevel.et_kutils.widgetBase

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/**
 * Shows a [MyDynamicWidgetListModel]: each widget inflates its own layout (one view type per layout)
 * and binds itself.
 */
class MyDynamicWidgetRecyclerAdapter(val context: Context, val mapperContext: MyMapperContext) :
    RecyclerView.Adapter<DynamicViewHolder>() {

    var model: MyDynamicWidgetListModel? = null

    /** The rows as last announced to the RecyclerView; the old side of a diff. */
    private var shown: List<MyDynamicWidget<*>> = emptyList()

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                shown = model?.items?.toList() ?: emptyList()
            }
        })
    }

    override fun getItemCount(): Int = model?.size() ?: 0

    override fun getItemViewType(position: Int): Int = mapperContext.viewTypeOf(model!!.items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicViewHolder =
        mapperContext.widgetOf(viewType).getViewHolder(parent)

    override fun onBindViewHolder(holder: DynamicViewHolder, position: Int) {
        model!!.items[position].bindAny(holder)
    }

    /** Replaces all rows. */
    fun updateData(model: MyDynamicWidgetListModel) {
        this.model = model
        notifyDataSetChanged()
    }

    /** Replaces the rows, animating only the differences; rows are matched by [MyDynamicWidget.id]. */
    fun updateDataUsingDiff(model: MyDynamicWidgetListModel) = updateByDiff(model) { it.id }

    /** As [updateDataUsingDiff], rows matched by [MyDynamicWidget.idStr]. */
    fun updateDataUsingDiffByIdStr(model: MyDynamicWidgetListModel) = updateByDiff(model) { it.idStr }

    /** Rebinds one widget of the current model. */
    fun updateWidget(widget: MyDynamicWidget<*>) {
        val position = model?.items?.indexOf(widget) ?: -1
        if (position >= 0) notifyItemChanged(position)
    }

    private fun updateByDiff(newModel: MyDynamicWidgetListModel, key: (MyDynamicWidget<*>) -> Any) {
        val old = shown
        val new = newModel.items.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                old[oldPos].javaClass == new[newPos].javaClass && key(old[oldPos]) == key(new[newPos])
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = old[oldPos] === new[newPos]
        })
        model = newModel
        shown = new
        diff.dispatchUpdatesTo(this)
    }
}
