/*
 * Gives each survey question type a click listener on its title that opens or closes the answer
 * part. All three pass their widget and the view that holds the answer (the check-box container,
 * the rating bar or the text field) to toggle, which flips the widget's expanded flag and then
 * calls expand or collapse on that view.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand

/** A tap on the question title opens or closes its answer part. */
private fun toggle(widget: SurvayBaseWidget, answer: View) {
    // The open state is kept on the widget rather than the view, so bind can restore it on a
    // recycled holder.
    widget.expanded = !widget.expanded
    if (widget.expanded) answer.expand() else answer.collapse()
}

class CheckBoxSurvayWidgetClickListener(private val itemView: View, private val widget: CheckBoxSurvayWidget) : View.OnClickListener {
    override fun onClick(v: View?) = toggle(widget, itemView.findViewById(R.id.checkBoxLinearLayout))
}

class RatingSurvayWidgetClickListener(private val itemView: View, private val widget: RatingSurvayWidget) : View.OnClickListener {
    override fun onClick(v: View?) = toggle(widget, itemView.findViewById(R.id.ratingBar))
}

class TextSurvayWidgetClickListener(private val itemView: View, private val widget: TextSurvayWidget) : View.OnClickListener {
    override fun onClick(v: View?) = toggle(widget, itemView.findViewById(R.id.answerEditText))
}
