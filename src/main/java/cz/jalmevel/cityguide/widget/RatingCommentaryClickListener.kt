package cz.jalmevel.cityguide.widget

import android.view.View

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** Loads the comments again (the refresh row after a failed load). */
class RatingCommentaryClickListener(val view: View, val widget: RatingCommentaryWidget, val holder: MyDynamicWidget.DynamicViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        widget.getRatingCommentary(holder)
    }
}
