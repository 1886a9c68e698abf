package cz.jalmevel.cityguide.screens9

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.kbeanie.multipicker.api.entity.ChosenImage
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.EventsFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.screens.ScreenTest
import cz.jalmevel.cityguide.widget.SurveyQuestionWidget
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportsTest : ScreenTest() {

    private fun BaseDynamicWidgetFragmentV2.field(hint: String) =
        waitFor { rows().filterIsInstance<EditTextWidget>().firstOrNull { it.hint == hint } }

    private fun BaseDynamicWidgetFragmentV2.type(hint: String, text: String) =
        field(hint).textChangedDelegate!!.afterTextChanged(text, true)

    private fun BaseDynamicWidgetFragmentV2.send() =
        rows().filterIsInstance<RoundedButtonWidget>().single { it.text == "Odeslat" }.also { assertTrue(it.isEnable) }
            .onClickListener!!.onClick(View(requireContext()))

    @Suppress("UNCHECKED_CAST")
    private fun BaseDynamicWidgetFragmentV2.pick(key: String) =
        (rows().filterIsInstance<TextPickerWidget<*>>().single() as TextPickerWidget<Any>).onSelected!!(key)

    /** Picks the first place of the guide in the place picker of the "Kde" field. */
    private fun BaseDynamicWidgetFragmentV2.pickPlace() {
        field("Kde").onClickListener!!.onClick(View(requireContext()))
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        dialog.listView.performItemClick(null, 1, 1)
    }

    private fun SurveyQuestionWidget.shown(context: Context): View =
        getViewHolder(FrameLayout(context)).also { bindView(it) }.itemView

    @Test
    fun eventReportIsSentWithItsPhoto() {
        val activity = start()
        activity.navigator.navigate("cityguide://events")
        val events = waitFor { activity.screen as? EventsFragment }
        events.type("Název akce", "Jarmark")
        val photo = File.createTempFile("akce", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        events.rows().filterIsInstance<ImagePickWidget>().last()
            .onImagesChosen(mutableListOf(ChosenImage().apply { originalPath = photo.path; thumbnailPath = photo.path }))
        events.pick("Kultura")
        events.pickPlace()
        events.send()
        val sent = waitFor { TestServer.server.events.firstOrNull { it.fields["title"] == "Jarmark" } }
        assertEquals("Kultura", sent.fields["category"])
        assertTrue(sent.files.isNotEmpty())
    }

    @Test
    fun defectIsDraftedThenSent() {
        val activity = start()
        activity.navigator.navigateToDefects2()
        val list = waitFor { activity.screen as? DefectsFragment }
        waitFor { list.rows().filterIsInstance<RoundedButtonWidget>().firstOrNull() }.onClickListener!!.onClick(null)
        val form = waitFor { (activity.screen as? DefectsFragment)?.takeIf { it !== list } }
        form.type("Název závady", "Nesvítí lampa")
        form.type("Popis závady", "U zastávky")
        form.pick("1") // Osvětlení
        form.pickPlace()
        form.type("E-mail zadavatele", "eva@example.cz")
        assertEquals("Nesvítí lampa", DefectsPrefs.getInCompleteDefects()!!.single().title)

        form.send()
        val sent = waitFor { TestServer.server.defects.firstOrNull { it.fields["title"] == "Nesvítí lampa" } }
        assertEquals("Osvětlení", sent.fields["category"])
        // The draft goes once the answer is handled on the main thread.
        waitFor { DefectsPrefs.getInCompleteDefects()!!.takeIf { it.isEmpty() } }
        // Back on the list, now among the sent defects.
        waitFor { (activity.screen as? DefectsFragment)?.rows()?.filterIsInstance<DefectWidget>()?.singleOrNull() }
    }

    @Test
    fun surveyIsAnswered() {
        val activity = start()
        activity.navigator.navigateToSurveyDetailPribram(2001)
        val survey = waitFor { activity.screen as? SurveyDetailFragment }
        val questions = waitFor { survey.rows().filterIsInstance<SurveyQuestionWidget>().takeIf { it.size == 4 } }
        // As shown: the radio button "Týdně" of the first question, a text typed in the last one.
        val first = questions[0].shown(activity).findViewById<RadioGroup>(R.id.radioGroup)
        (first.getChildAt(1) as RadioButton).performClick()
        questions[3].shown(activity).findViewById<EditText>(R.id.answerEditText).setText("Více spojů večer")
        survey.send()
        val sent = waitFor { TestServer.server.surveys.firstOrNull { it.fields["guid"] == "2001" } }
        assertTrue(sent.fields["answers"]!!.contains("Týdně") && sent.fields["answers"]!!.contains("Více spojů večer"))
    }
}
