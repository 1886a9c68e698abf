package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getDp

/**
 * One row of a widget list: knows its layout and binds its data into a holder of that layout.
 * [id] / [idStr] identify the row when a list is updated by diff.
 */
abstract class MyDynamicWidget<VH : MyDynamicWidget.DynamicViewHolder>(val id: Long, val idStr: String) {

    constructor(id: Int, idStr: String) : this(id.toLong(), idStr)

    open class DynamicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    abstract val viewLayoutId: Int

    abstract fun bind(holder: VH)

    /** Background colour resource of the row; null means Defaults.backgroundColor. */
    var bgColorRes: Int? = null

    /** Paddings of the row in px; null means the Defaults value. */
    var paddingLeftPx: Int? = null
    var paddingTopPx: Int? = null
    var paddingRightPx: Int? = null
    var paddingBottomPx: Int? = null

    open var weight: Int? = null

    var onClickListener: View.OnClickListener? = null

    /** When true the whole row takes the click listener. */
    @get:JvmName("isRowClickable")
    @set:JvmName("setRowClickable")
    var isClickable: Boolean = false

    @JvmName("setOnClickListenerFn")
    fun setOnClickListener(listener: View.OnClickListener?) {
        onClickListener = listener
    }

    @JvmName("setPaddingTopPxFn")
    fun setPaddingTopPx(px: Int) {
        paddingTopPx = px
    }

    @JvmName("setPaddingBottomPxFn")
    fun setPaddingBottomPx(px: Int) {
        paddingBottomPx = px
    }

    /** Background and paddings of the row. */
    open fun bindDefault(holder: VH) {
        holder.itemView.apply {
            setBackgroundColor(ContextCompat.getColor(context, bgColorRes ?: Defaults.backgroundColor))
            setPadding(
                paddingLeftPx ?: Defaults.paddingLeft,
                paddingTopPx ?: Defaults.paddingTop,
                paddingRightPx ?: Defaults.paddingRight,
                paddingBottomPx ?: Defaults.paddingBottom
            )
            if (this@MyDynamicWidget.isClickable || onClickListener != null) {
                setOnClickListener(onClickListener)
            }
        }
    }

    /** Holder for a widget whose layout has a custom holder type; the plain one by default. */
    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = DynamicViewHolder(itemView) as VH

    /** Inflates the layout into a new holder (not attached to [view]). */
    fun getViewHolder(view: ViewGroup): VH =
        createViewHolder(LayoutInflater.from(view.context).inflate(viewLayoutId, view, false))

    fun bindView(holder: VH) {
        bindDefault(holder)
        bind(holder)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bindAny(holder: DynamicViewHolder) = bindView(holder as VH)

    val Int.dp: Int
        get() = getDp(this)

    val Float.dp: Float
        get() = getDp(this)
}
