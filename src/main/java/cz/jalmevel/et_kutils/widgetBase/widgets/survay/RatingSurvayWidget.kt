/*
 * Shows a survey question as a title row over a star rating bar, with the value kept on the widget
 * in ratingVal. Each bind sets the bar's visibility from the expanded flag, restores the stored
 * rating, then listens for changes and writes them back. Title clicks go to a listener that is
 * given the item view and this widget.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_rating_survay.view.*

class RatingSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId: Int = R.layout.widget_rating_survay
    // Starts at zero, so a widget that has never been rated shows an empty bar.
    var ratingVal : Float = 0F

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        holder.apply {
            if (expanded) {
                itemView.ratingBar.visibility = View.VISIBLE
            } else {
                itemView.ratingBar.visibility = View.GONE
            }

            // The listener of an earlier bind goes first, so setting this widget's rating does not
            // store it in the widget that the view showed before.
            itemView.ratingBar.setOnRatingBarChangeListener(null)
            itemView.ratingBar.rating = ratingVal

            itemView.ratingBar.setOnRatingBarChangeListener(object : SimpleRatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(simpleRatingBar: SimpleRatingBar?, rating: Float, fromUser: Boolean) {
                    // fromUser is not checked, so a change made in code is stored just like one
                    // made by the user.
                    ratingVal = rating
                }
            })

            itemView.titleLinearLayout.setOnClickListener(RatingSurvayWidgetClickListener(itemView, this@RatingSurvayWidget))
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }

}
