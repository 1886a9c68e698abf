/*
 * Shows the average star rating and the rating count for the item identified by guid. When both
 * values are already known, bind draws them directly. Otherwise it asks RatingRepository once
 * through RatingObserver, and reload repeats that request for the last bound holder. refreshView
 * derives every visibility flag from the two nullable fields.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** hodnoceni vcetne celkoveho hodnoceni a poctu */
class RatingWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_rating

    var guid : String? = null

    var rating : Float? = null

    var count : Int? = null

    var lastHolder : DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder

        val view = holder.itemView

        // The progress frame is hidden only in this branch; the fetch path leaves it as it is.
        if(rating != null && count != null) {
            //mame data?
            view.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
            refreshView(holder)
        } else
            getRating(holder)

        //on refresh click
        view.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retries with the holder from the bind that set this listener, since each bind
                // replaces the listener.
                getRating(holder)
            }
        })
    }

    //znovunacteni hodnoceni
    fun reload() {
        lastHolder?.let {
            getRating(it)
        }
    }

    //nacteni ratingu
    fun getRating(holder : DynamicViewHolder) {

        val view = holder.itemView
        guid?.let {

            val observer =  RatingObserver(
                    view, this,
                    holder
            )

            // The item view's context must be a MainActivity or the cast throws. No request is
            // made while guid is null.
            RatingRepository()
                    .rating(it)
                    .observeOnceWhenFinished(view.context as MainActivity, observer)
        }
    }

    //refresh form data
    fun refreshView(holder : DynamicViewHolder) {
        val view = holder.itemView

        //rating/hvezdicky
        view.findViewById<SimpleRatingBar>(R.id.ratingBar)?.setRating(rating ?: 0f)

        //pocet hodnoceni
        view.findViewById<TextView>(R.id.countTextView)?.text = "${count ?: 0}x"


        // Example: rating 4.5 with count 0 shows "0x" and the no-rating text and hides the rating
        // layout. If both are null, the widget draws zero stars and "0x", shows the refresh layout
        // and hides the no-rating text, because null equals neither 0f nor 0.
        view.findViewById<TextView>(R.id.noRatinTextWidget)?.visible((rating == 0f || count == 0))


        view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(rating == null || count == null)

        //rating cely a zobrazen neni 0
        view.findViewById<LinearLayout>(R.id.ratingLayout)?.visible(rating != null && count != null && rating != 0f && count != 0)

    }
}
