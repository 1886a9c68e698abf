/*
 * A free-text survey row keeps the typed text in answer, which outlives the recycled views. bind
 * takes the watcher of its previous bind off the field, writes answer into it, shows or hides it
 * by expanded, then attaches a new watcher that copies each edit back into answer, and it sets the
 * title's tap listener. setResult fills answer from a JSON result object keyed by the question's
 * element name.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import org.json.JSONObject

/**
 * A free-text question.
 */
class TextSurvayWidget(index: Int) : SurvayBaseWidget(index) {

    override val viewLayoutId: Int = R.layout.widget_text_survay

    var answer: String = ""

    private var watcher: TextWatcher? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        val input = holder.itemView.findViewById<EditText>(R.id.answerEditText)
        // Removing this widget's earlier watcher first means setText below does not run through it
        // and watchers do not pile up on the field.
        watcher?.let { input.removeTextChangedListener(it) }
        input.setText(answer)
        input.visibility = if (expanded) View.VISIBLE else View.GONE
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                answer = s?.toString() ?: ""
            }
        }.also { input.addTextChangedListener(it) }
        holder.itemView.findViewById<View>(R.id.titleLinearLayout)
            .setOnClickListener(TextSurvayWidgetClickListener(holder.itemView, this))
    }

    /** Takes this question's answer from a result object {"<question name>": "<answer>"}. */
    override fun setResult(json: String) {
        // Without an element name there is no key to look up, so the answer stays as it is.
        val name = element?.name ?: return
        // optString keeps the current answer when the key is missing; a string that is not a JSON
        // object makes JSONObject throw JSONException.
        answer = JSONObject(json).optString(name, answer)
    }
}
