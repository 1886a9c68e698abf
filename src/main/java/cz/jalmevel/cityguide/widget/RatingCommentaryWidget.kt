/*
 * Shows the rating comments for the item identified by guid. On bind, while commentaryList is null
 * it starts a one-shot repository request handled by RatingCommentaryObserver; once the list is
 * set, it redraws the rows through refreshView. lastHolder keeps the last bound holder so reaload
 * can repeat the request without a new bind. No request is made while guid is null.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingComment
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** hodnoceni komentar */
class RatingCommentaryWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_commentary_rating

    var guid : String? = null

    /**
     * Null means not loaded, and bind keeps fetching while it stays null. An empty list counts as
     * loaded with no comments.
     */
    var commentaryList : MutableList<RatingComment>? = null

    var lastHolder : DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder

        if(commentaryList == null)
            getRatingCommentary(holder)
        else
            refreshView(holder)
    }

    fun getRatingCommentary(holder : DynamicViewHolder){
        val view = holder.itemView

        guid?.let {

            val observer =  RatingCommentaryObserver(
                    view, this,
                    holder
            )

            // The item view's context must be a MainActivity or this cast throws. That activity is
            // the lifecycle owner for the one-time observation.
            RatingRepository()
                    .ratingComments(it)
                    .observeOnceWhenFinished(view.context as MainActivity, observer)

            // The refresh layout gets its click handler only here, so it has none until a request
            // with a non-null guid has started.
            view.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener (RatingCommentaryClickListener(view, this, holder))
        }
    }

    //znovunacteni hodnoceni
    fun reaload() {
        // Does nothing if the widget was never bound.
        lastHolder?.let {
            getRatingCommentary(it)
        }
    }

    //refresh form data
    fun refreshView(holder : DynamicViewHolder){
        val view = holder.itemView
        // Visibility follows the list. Non-null shows the content, null shows the refresh layout,
        // and only an empty list shows the no-rating text, because a null size never equals 0.
        val comments = this.commentaryList

        //zviditelneni/skryti parejsu vsech hodnoceni
        view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.visible(comments != null)

        //zviditelneni/skryti refresh layoutu
        view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(comments == null)

        //zviditelneni/skryti textu (nemame zadne hodnoceni)
        view.findViewById<TextView>(R.id.noRatingTextView).visible(comments?.size == 0)

        // Rows are cleared before they are added again, so each refresh shows the list once
        // instead of appending duplicates.
        view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.removeAllViews()

        comments?.forEach { commentary ->
            val ll_layout = (appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)?.inflate(R.layout.layout_rating_comment, null)

            ll_layout?.findViewById<TextView>(R.id.descriptionTextView)?.let { v ->
                v.text = commentary.description
            }

            // A missing rating is drawn as zero stars.
            ll_layout?.findViewById<SimpleRatingBar>(R.id.ratingBar)?.let { v ->
                v.setRating(commentary.rating?.toFloat() ?: 0f)
            }

            ll_layout?.findViewById<TextView>(R.id.dateTexView)?.let { v ->
                v.text = commentary.createdAtText
            }

            view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.addView(ll_layout)
        }
    }
}
