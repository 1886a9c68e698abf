package cz.jalmevel.cityguide.widget

import android.view.View

import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.preparator.RatingComment
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** Shows the loaded comments of a rating; null (failed) shows the refresh row. */
class RatingCommentaryObserver(val view: View, val widget: RatingCommentaryWidget, val holder: MyDynamicWidget.DynamicViewHolder) :
    Observer<MutableList<RatingComment>?> {

    override fun onChanged(comments: MutableList<RatingComment>?) {
        widget.commentaryList = comments
        widget.refreshView(holder)
    }
}
