/*
 * Exercises the app's navigation on the sample data. Each test starts MainActivity through
 * ScreenTest, then drives the navigator, an intent extra, widget click listeners, a spinner or
 * dialog buttons, and uses waitFor with a block that returns null until the awaited screen,
 * dialog, row or started activity exists. The checks cover the order of dashboard tiles, leaving
 * the app for an unknown URL through a confirmation dialog, opening a detail from a deeplink
 * extra, links that start the browser, a tile that opens another section, switching icon sets,
 * text rows on a scrolled detail list, the error screen for an unknown section and the store page
 * opened from the rating dialog.
 */
package cz.jalmevel.cityguide.navigation

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.screens.ScreenTest
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DeeplinkDemoFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import cz.jalmevel.cityguide.widget.RatingWidget
import cz.jalmevel.et_kutils.RatingUtils
import java.util.Date
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest : ScreenTest() {
    /**
     * Row classes that show the prefix text view; only rows of these classes are checked while the
     * detail list scrolls.
     */
    private val TEXT_ROWS = setOf<Class<*>>(TextWidget::class.java, TextWidgetWithChromeTab::class.java)

    @Test
    fun startsToDashboardWithTheSections() {
        val activity = start()
        val dashboard = activity.screen as DashboardFragment
        // The adapter model fills after the import, so the block stays null until at least one
        // tile is present.
        val tiles = waitFor {
            dashboard.w.adapter?.model?.items?.filterIsInstance<BasicDashboardWidget>()?.takeIf { it.isNotEmpty() }
        }
        // The top-level sections of the sample in their order, without the hidden one ("Ikony").
        assertEquals(listOf("Přehled", "Aktuality", "Kalendář akcí", "Místa", "Trasy & výlety", "Mapa míst", "Odjezdy MHD",
            "Parkování", "Rezervace", "Blokové čištění", "Kontakty", "Anketa", "Nahlásit událost", "Závady", "Vyhledávání",
            "Profil", "Nastavení", "Návod", "Video", "Sociální sítě", "Web města", "Úřady"), tiles.map { it.section.title })
    }

    @Test
    fun unknownUrlGoesThroughTheLeaveDialogToTheBrowser() {
        val activity = start()
        activity.navigator.navigate("https://www.example.cz")
        val dialog = waitFor { activity.supportFragmentManager.findFragmentByTag("leave_dialog") as? DialogFragment }
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // nextStartedActivity is null until the positive button has started something, so the wait
        // keeps polling.
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.example.cz", started.dataString)
    }

    @Test
    fun deeplinkExtraOpensTheDetail() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(DEEPLINK_ITEM_GUID, 1201L)
        // The intent goes to start so the extra is present when the activity is launched.
        val activity = start(intent)
        waitFor { activity.screen as? DetailFragment }
    }

    @Test
    fun socialLinkOpensItsPage() {
        val activity = start()
        val social = activity.open<DeeplinkDemoFragment>("cityguide://social")
        val youtube = waitFor { social.rows().filterIsInstance<BasicButtonWidget>().find { it.title == "YouTube" } }
        // The listener is called directly with a null view; only the activity it starts is
        // checked.
        youtube.onClickListener!!.onClick(null)
        assertEquals("https://www.youtube.com/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun screensShowWhatTheirUrlsAndRowsGive() {
        val activity = start()
        // A tile whose url names another section opens that section.
        val dashboard = activity.screen as DashboardFragment
        val offices = waitFor { dashboard.rows().filterIsInstance<BasicDashboardWidget>().find { it.section.title == "Úřady" } }
        offices.onClickListener!!.onClick(null)
        // The guid of the list screen that opened shows which section the tile's url named.
        assertEquals(122L, waitFor { activity.screen as? ListFragmentSimple }.section.guid)

        // The icon screen opens with the icons of the first set; the spinner chooses another.
        val icons = activity.open<DebugIconFragment>("cityguide://debugicons")
        icons.awaitTitles("analyza", "zvonek")
        // setSelection goes through the spinner's item listener in the same way as a pick by the
        // user.
        icons.requireView().findViewById<Spinner>(R.id.spinner).setSelection(5)
        icons.awaitTitles("analyza")

        // Text rows show no prefix that a list-item row left in a holder, however the list scrolls.
        activity.navigator.navigateToDetail(itemGuid = 1201)
        val detail = waitFor { activity.screen as? DetailFragment }
        // A RatingWidget among the rows is taken as the sign that the detail is loaded; rows is
        // then a fixed list indexed by adapter position.
        val rows = waitFor { detail.rows().takeIf { rows -> rows.any { it is RatingWidget } } }
        val list = detail.w.recyclerView!!
        // Scrolls in 100 px steps and idles the main looper so RecyclerView binds reused holders;
        // after each step every visible text row must have an empty prefix.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 100)
            shadowOf(Looper.getMainLooper()).idle()
            // getChildAdapterPosition maps a visible child back to its widget in rows.
            list.children.filter { rows[list.getChildAdapterPosition(it)].javaClass in TEXT_ROWS }
                .forEach { assertEquals("", it.findViewById<TextView>(R.id.prefixTextView).text.toString()) }
        }
    }

    @Test
    fun unknownSectionShowsTheErrorScreen() {
        val activity = start()
        val error = activity.open<ErrorFragment>("cityguide://list/999")
        // singleOrNull keeps the wait going until exactly one NoDataWidget is present.
        waitFor { error.rows().filterIsInstance<NoDataWidget>().singleOrNull() }
    }

    @Test
    fun rateDialogAfterEnoughRunsOpensTheStorePage() {
        val app = RuntimeEnvironment.getApplication()
        // The run count is set at the threshold and the first run ten days back (10 × 86,400,000
        // ms), so the rating dialog is due on this start.
        RatingUtils.prefs.edit().putInt("runs", c.rateAfterRuns).putLong("firstRun", Date().time - 10 * 86_400_000L).commit()
        start()
        confirmDialog()
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
    }
}
