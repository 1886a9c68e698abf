/*
 * Rebuilds one survey question on every bind and keeps the answer in the question's chosen
 * collection, which the listeners edit in place. With offered answers it shows radio buttons or
 * check boxes, according to singleChoice. Without offered answers it shows a text field whose
 * text, when not blank, becomes the only chosen entry. enable and tintColor apply to the controls
 * built in that bind.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/**
 * One survey question. The chosen answers are kept in [questionWitAnswers]`.chosen`: check boxes
 * (any number), radio buttons ([singleChoice]) or, for a question without offered answers, the
 * typed text.
 */
class SurveyQuestionWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_survey_question

    var questionWitAnswers: QuestionWithAnswers? = null
    var itemGuid: Long? = null
    var enable: Boolean = true
    var tintColor: Int = Color.BLACK
    var singleChoice = false

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // Without a question nothing is bound, so the views keep what an earlier bind put in them.
        val q = questionWitAnswers ?: return
        val root = holder.itemView
        root.findViewById<TextView>(R.id.questionTextView).text = q.question

        val radioGroup = root.findViewById<RadioGroup>(R.id.radioGroup)
        val checks = root.findViewById<LinearLayout>(R.id.checksLinearLayout)
        val edit = root.findViewById<EditText>(R.id.answerEditText)
        // Buttons from the previous bind are dropped before new ones are built.
        radioGroup.removeAllViews()
        checks.removeAllViews()
        radioGroup.visible(q.answers.isNotEmpty() && singleChoice)
        checks.visible(q.answers.isNotEmpty() && !singleChoice)
        edit.visible(q.answers.isEmpty())

        q.answers.forEach { answer ->
            val button: CompoundButton = if (singleChoice) RadioButton(root.context) else CheckBox(root.context)
            button.text = answer
            // The state is set before the listener is attached, so it does not echo into chosen.
            // In single choice, the group unchecks the previously checked button, whose listener
            // then removes its answer.
            button.isChecked = answer in q.chosen
            button.isEnabled = enable
            CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(tintColor))
            button.setOnCheckedChangeListener { _, checked ->
                if (checked) q.chosen.add(answer) else q.chosen.remove(answer)
            }
            if (singleChoice) radioGroup.addView(button) else checks.addView(button)
        }

        (edit.tag as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        // The watcher of the last bind was just removed, so this setText does not rewrite chosen.
        edit.setText(q.chosen.firstOrNull() ?: "")
        edit.isEnabled = enable
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Typed text replaces all chosen entries; blank text such as "  " leaves chosen
                // empty.
                q.chosen.clear()
                s?.toString()?.takeIf { it.isNotBlank() }?.let { q.chosen.add(it) }
            }
        }
        edit.addTextChangedListener(watcher)
        // Kept in tag so that the next bind can remove it.
        edit.tag = watcher
    }
}
