/*
 * Shows the rating_progress layout as inflated; bind sets nothing, so every rebind leaves the view
 * unchanged.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** A centred spinner shown while a request runs. */
class ProgressWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.rating_progress

    override fun bind(holder: DynamicViewHolder) {
    }
}
