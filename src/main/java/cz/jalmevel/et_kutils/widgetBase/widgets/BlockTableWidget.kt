/*
 * Lays out a grid of nested widgets as rows of weighted columns inside rowLinearLayout from
 * widget_table. bind first clears earlier rows. It then builds one horizontal LinearLayout per row
 * and one vertical LinearLayout per column, with column widths taken from weights. Each nested
 * widget is bound into its column through getViewHolder and bindView.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.LinearLayout

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets

import java.util.ArrayList

/**
 * Widget for displaying tables.
 */

class BlockTableWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    /**
     * Rows, then the columns of each row, then the widgets stacked top to bottom inside each
     * column.
     */
    var gridArray: ArrayList<ArrayList<ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>? = null

    var backgroundColorRes: Int? = null

    /**
     * Per-column weights, indexed by column position. When set, it needs an entry for every column
     * index used by any row, because get throws past the end of the array.
     */
    var weights: IntArray? = null

    override val viewLayoutId: Int get() = R.layout.widget_table


    override fun bind(holder: DynamicViewHolder) {
        val root = holder.itemView

        backgroundColorRes?.let {
            root.setBackgroundColor(appContext.getETColor(it))
        }


        // Clearing first stops a rebind from appending a second copy of the table.
        root.findViewById<LinearLayout>(R.id.rowLinearLayout).removeAllViews()
        gridArray?.forEach { row ->
            root.findViewById<LinearLayout>(R.id.rowLinearLayout).apply {
                addView(LinearLayout(this.context).apply cell@{
                    val clp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = clp
                    row?.forEachIndexed { index, widgets ->
                        addView(LinearLayout(this.context).apply {
                            val wll = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )

                            // Column weight from the configured weights, 1 when none is set
                            var columnWeight: Float? = null

                            // The entry for this column replaces the default only when weights is
                            // set. For example, weights [1, 2, 1] make the three columns 25%, 50%
                            // and 25% of the row width.
                            weights?.sum()?.toFloat()?.let { weightSum ->
                                val widthPercentage = 100 / weightSum
                                widthPercentage.lets(weights?.get(index)) { percent, weight ->
                                    columnWeight = weight.toFloat()
                                }
                            }
                            // Zero width plus a weight lets the row split its width by weight. A
                            // missing weight counts as 1, so unweighted columns share the width
                            // equally.
                            wll.width = 0
                            wll.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            wll.weight = columnWeight ?: 1f
                            orientation = LinearLayout.VERTICAL
                            layoutParams = wll

                            widgets.forEach { widget ->
                                val wHolder = widget.getViewHolder(view = this@cell)
                                widget.bindView(holder = wHolder)
                                this.addView(wHolder.itemView)
                            }

                        })
                    }
                })
            }
        }
    }

}
