/*
 * Drives the event, defect and survey report forms end to end under Robolectric and checks what
 * each submission delivers to TestServer. The extension helpers find form rows by hint, text or
 * type and call their delegates and listeners directly, so no real layout or typing is needed.
 * waitFor, inherited from ScreenTest, idles the main looper between polls so that background loads
 * and uploads can post their results back. Each test starts the app with start(), navigates, fills
 * and sends a form, then polls the server's received lists for the matching entry. The last test
 * works on the EventViewModel directly and counts the address-lookup services it starts.
 */
package cz.jalmevel.cityguide.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.kbeanie.multipicker.api.entity.ChosenImage
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.EventsFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.widget.SurveyQuestionWidget
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.events.EventViewModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ReportsTest : ScreenTest() {

    /**
     * Polls until an EditTextWidget with exactly this hint is among the rows; if none appears
     * within waitFor's 1000 rounds it throws AssertionError("timed out").
     */
    private fun BaseDynamicWidgetFragmentV2.field(hint: String) =
        waitFor { rows().filterIsInstance<EditTextWidget>().firstOrNull { it.hint == hint } }

    /**
     * Calls the field's text-changed delegate with valid = true, as the field would after valid
     * input, so the view and the widget's validator are bypassed; it throws if the field has no
     * delegate.
     */
    private fun BaseDynamicWidgetFragmentV2.type(hint: String, text: String) =
        field(hint).textChangedDelegate!!.afterTextChanged(text, true)

    /**
     * single() fails unless exactly one button has the text "Odeslat", and the isEnable assertion
     * makes a form that is not ready fail here instead of silently sending nothing.
     */
    private fun BaseDynamicWidgetFragmentV2.send() =
        rows().filterIsInstance<RoundedButtonWidget>().single { it.text == "Odeslat" }.also { assertTrue(it.isEnable) }
            .onClickListener!!.onClick(View(requireContext()))

    /**
     * Assumes the form has exactly one TextPickerWidget; the cast to Any lets a plain key be
     * handed to the selection callback whatever the picker's item type is.
     */
    @Suppress("UNCHECKED_CAST")
    private fun BaseDynamicWidgetFragmentV2.pick(key: String) =
        (rows().filterIsInstance<TextPickerWidget<*>>().single() as TextPickerWidget<Any>).onSelected!!(key)

    /** Picks the first place of the guide in the place picker of the "Kde" field. */
    private fun BaseDynamicWidgetFragmentV2.pickPlace() {
        // Tapping the "Kde" field opens a place-choice dialog rather than taking text.
        field("Kde").onClickListener!!.onClick(View(requireContext()))
        // The place dialog is an AppCompat AlertDialog; only a showing one is accepted, so an
        // earlier dismissed dialog is not clicked by mistake.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // Fires the list's item-click listener for position 1 and id 1 with no view, as a tap on
        // that row would.
        dialog.listView.performItemClick(null, 1, 1)
    }

    private fun SurveyQuestionWidget.shown(context: Context): View =
        getViewHolder(FrameLayout(context)).also { bindView(it) }.itemView

    @Test
    fun eventReportIsSentWithItsPhoto() {
        // Starting resets the filter preferences and waits for the data import, so every test
        // begins from the same sample data.
        val activity = start()
        // The user has allowed the location and reading the pictures: no permission prompt stays open (an open one
        // would take the pick's result, as activity results are matched to requests in launch order).
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        activity.navigator.navigate("cityguide://events")
        val events = waitFor { activity.screen as? EventsFragment }
        // The title later identifies this event among everything the server received.
        events.type("Název akce", "Jarmark")
        // Taps the photo area and chooses "Galerie"; the gallery answers the pick with a photo.
        events.rows().filterIsInstance<ImagePickWidget>().last().btnOnClick!!.onClick(View(activity))
        // Unlike the place dialog, the photo-source chooser is the platform
        // android.app.AlertDialog, so it needs a different cast.
        val choice = waitFor { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing } }
        choice.listView.performItemClick(null, 0, 0)
        // The gallery pick is launched as an activity for result; polling covers a launch that
        // only happens after the looper has run.
        val pick = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A real 40×30 JPEG is written so the copied file and the upload can be compared with it
        // byte for byte.
        val photo = File.createTempFile("akce", ".jpg").apply {
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", this)
        }
        // Answers the pending request with a file URI of the photo, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // multipicker copies the photo into the app's files in the background; the form then shows the copy.
        val shown = waitFor { events.rows().filterIsInstance<ImagePickWidget>().firstOrNull { it.imagePath != null } }
        // The app keeps its own copy, so the path differs, but the bytes must match the original.
        assertArrayEquals(photo.readBytes(), File(shown.imagePath!!).readBytes())
        val row = events.rows().indexOf(shown)
        // Waits until the row's view holder is laid out and its image view has a drawable, meaning
        // the preview was loaded and bound; findViewHolderForAdapterPosition returns null until
        // then.
        waitFor {
            events.w.getRecyclerView()?.findViewHolderForAdapterPosition(row)?.itemView
                ?.findViewById<ImageView>(R.id.image)?.drawable
        }
        events.pick("Kultura")
        events.pickPlace()
        events.send()
        // Server entries are found by the typed title, so entries from other tests are ignored.
        val sent = waitFor { TestServer.server.events.firstOrNull { it.fields["title"] == "Jarmark" } }
        assertEquals("Kultura", sent.fields["category"])
        // The photo is uploaded as the file part "photo0" with the original bytes.
        assertArrayEquals(photo.readBytes(), sent.files["photo0"])
    }

    @Test
    fun defectIsDraftedThenSent() {
        val activity = start()
        // Opens the list of defects, from which a new report is started.
        activity.navigator.navigateToDefects2()
        val list = waitFor { activity.screen as? DefectsFragment }
        // The first button on the list opens a new defect form; the listener is called with a null
        // view.
        waitFor { list.rows().filterIsInstance<RoundedButtonWidget>().firstOrNull() }.onClickListener!!.onClick(null)
        // The form is another DefectsFragment instance, so only a screen that is not the list
        // object is accepted.
        val form = waitFor { (activity.screen as? DefectsFragment)?.takeIf { it !== list } }
        form.type("Název závady", "Nesvítí lampa")
        form.type("Popis závady", "U zastávky")
        // The picker gets the key, while the server later receives the category's name.
        form.pick("1") // Osvětlení
        form.pickPlace()
        form.type("E-mail zadavatele", "eva@example.cz")
        // The draft is stored as the form is filled, before sending; single() also fails if more
        // than one draft exists.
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
        // The survey opened here is the one with id 2001, which the server later reports as guid
        // "2001".
        activity.navigator.navigateToSurveyDetailPribram(2001)
        val survey = waitFor { activity.screen as? SurveyDetailFragment }
        // Waits for all four question widgets, so a partly built list is not used.
        val questions = waitFor { survey.rows().filterIsInstance<SurveyQuestionWidget>().takeIf { it.size == 4 } }
        // As shown: the radio button "Týdně" of the first question, a text typed in the last one.
        val first = questions[0].shown(activity).findViewById<RadioGroup>(R.id.radioGroup)
        (first.getChildAt(1) as RadioButton).performClick()
        // Writes into the answer field of the fourth question as the bound view shows it.
        questions[3].shown(activity).findViewById<EditText>(R.id.answerEditText).setText("Více spojů večer")
        survey.send()
        val sent = waitFor { TestServer.server.surveys.firstOrNull { it.fields["guid"] == "2001" } }
        // Only checks that both answers appear somewhere in the submitted "answers" value, not its
        // exact format.
        assertTrue(sent.fields["answers"]!!.contains("Týdně") && sent.fields["answers"]!!.contains("Více spojů večer"))
    }

    @Test
    fun eventPhotosChangeKeepingThumbnailsAndOneAddressLookup() {
        val activity = start()
        // Only location is granted; this test never opens the gallery.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.navigator.navigate("cityguide://events")
        val events = waitFor { activity.screen as? EventsFragment }
        // ViewModelProviders.of(events) returns the fragment-scoped model, the same instance the
        // form works with.
        val model = ViewModelProviders.of(events).get(EventViewModel::class.java)
        // Each nextStartedService call hands out one started service intent and then null, which
        // ends the sequence, so a call counts only the address lookups started since the previous
        // call.
        val lookups = {
            generateSequence { shadowOf(activity).nextStartedService }
                .count { it.component?.className == FetchAddressIntentService::class.java.name }
        }
        // Drains services started while the app was opening, so the next count starts at zero.
        lookups()
        // The phone's position comes in; its address is looked up.
        model.position.value = Location("gps").apply { latitude = 49.69; longitude = 14.01 }
        // Waits until the position has been copied into the event's latitude.
        waitFor { model.event.lat }
        // Exactly one lookup was started for one position.
        assertEquals(1, lookups())
        // A photo the picker made no thumbnail of, then another photo in its place.
        events.rows().filterIsInstance<ImagePickWidget>().last()
            .onImagesChosen(mutableListOf(ChosenImage().apply { originalPath = "/fotky/a.jpg" }))
        events.rows().filterIsInstance<ImagePickWidget>().first()
            .onImagesChosen(mutableListOf(ChosenImage().apply { originalPath = "/fotky/b.jpg"; thumbnailPath = "/fotky/b_t.jpg" }))
        // Only the second photo remains: choosing again replaced the first instead of adding to
        // it.
        assertEquals(listOf("/fotky/b.jpg"), model.event.imagePaths)
        // Thumbnails follow the photos, so the list holds just the second photo's thumbnail and
        // stays in step with imagePaths.
        assertEquals(listOf("/fotky/b_t.jpg"), model.event.thumbnailPath)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Changing photos and running the pending main-thread work started no further address
        // lookup.
        assertEquals(0, lookups())
    }
}
