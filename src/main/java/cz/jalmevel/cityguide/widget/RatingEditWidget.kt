/*
 * Keeps the stars and the comment in fields that bind writes into the reused views, while
 * listeners write the user's changes back.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RatingBar

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** Stars and a comment of a new rating; the values survive rebinding. */
class RatingEditWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.rating_edit

    var rating: Float = 0f
    var comment: String = ""

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.findViewById<RatingBar>(R.id.ratingEditBar).apply {
            // The listener is cleared first, so setting the stored rating does not reach a
            // listener left by an earlier bind of this view.
            onRatingBarChangeListener = null
            rating = this@RatingEditWidget.rating
            setOnRatingBarChangeListener { _, value, _ -> this@RatingEditWidget.rating = value }
        }
        view.findViewById<EditText>(R.id.commentEditText).apply {
            (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
            // The watcher from the last bind, kept in tag, was removed just before, so this text
            // is not written into that earlier binding and watchers do not pile up.
            setText(comment)
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    comment = s?.toString() ?: ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
            tag = watcher
            addTextChangedListener(watcher)
        }
    }
}
