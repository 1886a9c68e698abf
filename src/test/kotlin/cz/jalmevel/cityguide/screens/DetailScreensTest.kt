/*
 * Robolectric tests of the item detail screen. Each test starts the main activity, opens item 1201
 * through the navigator and waits until its rows include the rating block. The tests then act
 * through the row widgets' own click listeners rather than through views. One test checks the
 * section texts and buttons, the attachment's browser intent and that the hero image opens the
 * gallery. The other signs a user in, sends a rating through the dialog, and checks both what the
 * test server stored and what the page shows afterwards.
 */
package cz.jalmevel.cityguide.screens

import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.RatingDialogFragment
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.RatingWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest : ScreenTest() {

    /** The detail of the town hall (item 1201), once its rating block is built. */
    private fun openTownHall(activity: MainActivity): DetailFragment {
        activity.navigator.navigateToDetail(itemGuid = 1201)
        // The screen is polled for rather than read at once, because the navigation is not assumed
        // to finish synchronously.
        val detail = waitFor { activity.screen as? DetailFragment }
        // takeIf turns a row list without a RatingWidget into null, which keeps waitFor waiting,
        // so callers can search one rows() snapshot.
        waitFor { detail.rows().takeIf { rows -> rows.any { it is RatingWidget } } }
        return detail
    }

    @Test
    fun detailShowsItsSections() {
        val activity = start()
        val detail = openTownHall(activity)
        val rows = detail.rows()
        val texts = rows.filterIsInstance<TextWidget>().map { it.text }
        // containsAll ignores order and extra texts, so all four headings only need to be present
        // somewhere.
        assertTrue(texts.containsAll(listOf("Radnice", "Úřední hodiny", "Kontaktní informace", "Hodnocení")))
        assertTrue(rows.filterIsInstance<BasicButtonWidget>().map { it.title }
            .containsAll(listOf("Podatelna", "E-mail", "Web", "Vyhláška o místních poplatcích")))
        assertTrue(rows.any { it is BusinessCardWidget } && rows.any { it is SlideWidget })

        // The attachment opens its url (relative to the server) in a browser tab.
        rows.filterIsInstance<BasicButtonWidget>().single { it.title == "Vyhláška o místních poplatcích" }.onClickListener!!.onClick(null)
        // The expected url is the test server base from ensureStarted joined directly to the
        // attachment's relative path; nextStartedActivity is the intent that the click started.
        assertEquals(TestServer.ensureStarted() + "files/vyhlaska.pdf", shadowOf(activity.application).nextStartedActivity.dataString)

        // The hero image opens the gallery at the first photo.
        rows.filterIsInstance<ImageWidget>().first().onClickListener!!.onClick(null)
        val gallery = waitFor { activity.screen as? PhotoPagerFragment }
        val pager = gallery.requireView().findViewById<ViewPager>(R.id.photoViewPager)
        // The pager must hold two pages and open on index 0.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun ratingIsSentAndShown() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("jan@example.cz", "heslo1")
        // The account is current before the activity starts, so the detail is built with it signed
        // in.
        FirebaseAuth.getInstance().currentUser!!.apply { sendEmailVerification(); reload() }
        val activity = start()
        val detail = openTownHall(activity)
        val rows = detail.rows()
        val rating = rows.filterIsInstance<RatingWidget>().single()
        val comments = rows.filterIsInstance<RatingCommentaryWidget>().single()
        // Scrolling to the comments' index brings that row into the RecyclerView's bound range.
        detail.w.recyclerView!!.scrollToPosition(rows.indexOf(comments))
        // rating.count stays null until the score has loaded; waiting for it means the checks
        // start from a loaded state.
        waitFor { rating.count }

        rows.filterIsInstance<RoundedButtonWidget>().single { it.text == "ohodnotit" }.onClickListener!!.onClick(null)
        // The dialog is found by the tag it is shown under; its send button is read only once it
        // exists.
        val dialog = waitFor { activity.supportFragmentManager.findFragmentByTag("right_dialog") as? RatingDialogFragment }
        val send = waitFor { dialog.sendButton }
        dialog.ratingWidget.rating = 4f
        dialog.ratingWidget.comment = "Ochotní úředníci"
        send.performClick()

        // lastOrNull takes the newest stored rating for this guid, and waitFor retries while none
        // is stored.
        val stored = waitFor { TestServer.server.ratings.lastOrNull { it.guid == "radnice-1201" } }
        // The 4f set on the widget is stored as the whole number 4, under the signed-in account's
        // e-mail.
        assertEquals(4, stored.rating)
        assertEquals("jan@example.cz", stored.user)
        // The page behind reloads the score and the comments.
        waitFor { comments.commentaryList?.find { it.description == "Ochotní úředníci" } }
        // The expected count is whatever the server holds now, so the check does not depend on
        // ratings stored earlier; takeIf waits until the widget shows exactly that count.
        val count = TestServer.server.ratings.count { it.guid == "radnice-1201" }
        waitFor { rating.count?.takeIf { it == count } }
        // dialog.dialog may be null after dismissal, so != true accepts both a hidden dialog and a
        // missing one.
        assertTrue(dialog.dialog?.isShowing != true)
    }
}
