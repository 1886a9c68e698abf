package cz.jalmevel.cityguide.widget

import android.view.View

import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Rating
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** Shows a loaded rating (average and count) in its widget; empty values show the refresh row. */
class RatingObserver(val view: View, val widget: RatingWidget, val holder: MyDynamicWidget.DynamicViewHolder) : Observer<Rating> {

    override fun onChanged(rating: Rating?) {
        view.findViewById<View>(R.id.progressBarFrameLayout)?.visible(false)
        widget.rating = rating?.rating
        widget.count = rating?.count
        widget.refreshView(holder)
    }
}
