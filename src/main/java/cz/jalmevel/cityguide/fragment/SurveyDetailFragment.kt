/*
 * Shows an item's survey. showData reads the item from the database and parses its SURVEY
 * attribute JSON into question widgets, once per fragment instance. It then adds either a send
 * button or a thank-you note. send collects each question's chosen answers into a JSON array and
 * posts it through CityguideClient. On success, send stores a flag keyed by the item guid in a
 * separate SharedPreferences file and calls showData again, so this and later visits show the
 * survey as answered.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.SurvayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.model.Type
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/** The survey of an item (its SURVEY attribute): the questions, then the answers sent to the server. */
class SurveyDetailFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        private const val ARG_GUID = "ARG_GUID"
        private const val ARG_COLOR = "ARG_COLOR"
        /**
         * Key prefix; the stored key adds the item guid, e.g. guid 42 gives answered_42.
         */
        private const val KEY_ANSWERED = "answered_"

        fun newInstance(guid: Long, sectionColor: Int) = SurveyDetailFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_GUID, guid)
                putInt(ARG_COLOR, sectionColor)
            }
        }

        /**
         * One preferences file shared by all instances, opened through appContext on first use.
         */
        private val prefs by lazy { appContext.getSharedPreferences("cz.jalmevel.survey", Context.MODE_PRIVATE) }
    }

    /**
     * -1 only when arguments are null; with arguments present but no ARG_GUID, getLong returns 0.
     */
    private val guid get() = arguments?.getLong(ARG_GUID) ?: -1L

    /** Questions of the survey with the chosen answers, kept while the screen lives. */
    private var questions: List<Pair<QuestionWithAnswers, Boolean>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sectionColor = it.getInt(ARG_COLOR, sectionColor)
            // Both colours are set to the same value. A missing ARG_COLOR keeps the current
            // sectionColor.
            sectionColorDark = sectionColor
        }
        sectionTitle = "Anketa"
    }

    override fun showData() {
        // Blocks the calling thread until the IO-dispatcher read finishes.
        val item = runBlocking(Dispatchers.IO) { DB.itemDao().getFull(guid) }
        item?.title?.let { sectionTitle = it }
        // Parsed once and cached, so a redraw after sending reuses the same QuestionWithAnswers
        // objects, together with whatever answers they hold.
        val qs = questions ?: loadQuestions(item?.attributes?.firstOrNull { it.type == AttributeType.SURVEY.value }?.value)
            .also { questions = it }
        val answered = prefs.getBoolean(KEY_ANSWERED + guid, false)

        val model = MyDynamicWidgetListModel()
        item?.text?.let { model.add(W.baseTextWidget(it)) }
        qs.forEach { (q, single) ->
            model.add(W.surveyQuestionWidget(q, guid, !answered).apply { singleChoice = single })
        }
        if (answered) {
            model.add(W.baseTextWidget("Děkujeme, anketu jste již vyplnili."))
        } else if (qs.isNotEmpty()) {
            model.add(W.roundedButton("Odeslat", View.OnClickListener { send(qs.map { it.first }) }))
        }
        w.adapter?.updateData(model)
    }

    /** Question text and its offered answers; the flag marks a single-choice question. */
    private fun loadQuestions(json: String?): List<Pair<QuestionWithAnswers, Boolean>> {
        // Any parse failure is logged with the guid and treated as a survey without questions.
        val survay = try {
            json?.let { SurvayUtils.getSurwayFromJson(it) }
        } catch (e: Exception) {
            Timber.e(e, "Survey %d", guid)
            null
        }
        // Only the first page is read, and null elements are dropped.
        val elements = survay?.pages?.firstOrNull()?.elements.orEmpty().filterNotNull()
        return elements.mapNotNull { el ->
            val text = listOfNotNull(el.name, el.commentText).joinToString("\n")
            when (el.type) {
                Type.RADIO_GROUP -> QuestionWithAnswers(text, el.choices.orEmpty()) to true
                Type.CHECKBOX -> QuestionWithAnswers(text, el.choices.orEmpty()) to false
                // A rating is offered as a single choice among the fixed values 1 to 5.
                Type.RATING -> QuestionWithAnswers(text, (1..5).map { it.toString() }) to true
                // Free-text types get no choices, and any other element type is skipped.
                Type.TEXT, Type.COMMENT -> QuestionWithAnswers(text, emptyList()) to false
                else -> null
            }
        }
    }

    private fun send(qs: List<QuestionWithAnswers>) {
        val answers = JSONArray()
        qs.forEach { q ->
            answers.put(JSONObject().put("question", q.question).put("answers", JSONArray(q.chosen.toList())))
        }
        // The loading indicator is hidden first in the response callback, whatever the outcome.
        w.showLoading()
        observeOnce(CityguideClient.getInstance().sendSurvey(guid, answers.toString())) { response ->
            w.hideLoading()
            if (response is ApiSuccessResponse) {
                prefs.edit { putBoolean(KEY_ANSWERED + guid, true) }
                Toast.makeText(requireContext(), "Děkujeme za vyplnění ankety.", Toast.LENGTH_LONG).show()
                showData()
            } else {
                // A response that is neither success nor error shows the message with an empty
                // reason.
                val reason = (response as? ApiErrorResponse)?.errorMessage ?: ""
                Toast.makeText(requireContext(), "Odeslání se nezdařilo. $reason", Toast.LENGTH_LONG).show()
            }
        }
    }
}
