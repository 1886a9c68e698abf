package cz.jalmevel.cityguide.screens

import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.FilterDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.widget.ChipsWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import cz.jalmevel.cityguide.widget.SearchWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListScreensTest : ScreenTest() {

    @Test
    fun sectionListShowsItsRows() {
        val activity = start()
        val news = activity.open<ListFragmentSimple>("cityguide://list/10")
        // Sorted by date: the closure by its start, then the newest news; the section's search field on top.
        news.awaitTitles("Uzavírka náměstí", "Oprava chodníku v Husově ulici", "Nové kontejnery na tříděný odpad")
        assertTrue(news.rows().first() is SearchWidget)

        activity.onBackPressed()
        // A section with subsections lists them.
        activity.open<ListFragmentSimple>("cityguide://list/12").awaitTitles("Památky", "Úřady")
    }

    @Test
    fun searchNarrowsTheRows() {
        val activity = start()
        val search = activity.open<SearchListFragment>("cityguide://search")
        val field = waitFor { activity.findViewById<EditText>(R.id.editSearch) }
        field.setText("radnic")
        search.awaitTitles("Radnice", "Výstava v radnici")
        field.setText("Výstava")
        search.awaitTitles("Výstava v radnici")
    }

    @Test
    fun filterOptionHidesItems() {
        val activity = start()
        val events = activity.open<ListFragmentSimple>("cityguide://list/11")
        events.awaitTitles("Koncert na náměstí", "Městský běh", "Výstava v radnici")

        events.showFilter()
        val dialog = waitFor { events.childFragmentManager.findFragmentByTag("filter") as? FilterDialogFragment }
        val concerts = waitFor {
            dialog.adapter?.model?.items?.filterIsInstance<FilterRowWidget>()?.firstOrNull { it.option.value == "koncert" }
        }
        // The options shown as new are stored as seen, so they are not shown as new on a later launch.
        // (The file of the preferences opened first in this process.)
        val prefsFile = FilterPrefs.sharedPref.javaClass.getDeclaredField("mFile").apply { isAccessible = true }.get(FilterPrefs.sharedPref) as File
        waitFor { prefsFile.takeIf { it.exists() }?.readText()?.takeIf { t -> listOf("koncert", "sport", "vystava").all { it in t } } }
        waitFor { concerts.lastHolder }.itemView.findViewById<SwitchCompat>(R.id.switchFilter).performClick()

        events.awaitTitles("Koncert na náměstí")
        assertEquals(listOf("Koncerty"), events.rows().filterIsInstance<ChipsWidget>().single().list)
    }

    @Test
    fun defaultSelectionShowsEveryItem() {
        start()
        val concert = offMain { DB.itemDao().getFull(1101) }!!
        // An option value spelt with a capital, selected by default as nothing is stored yet.
        val options = listOf(Option().apply { type = OptionType.SECOND_LEVEL_FILTER.value; value = "Typ" })
        assertTrue(FilterPrefs.loadFromSharedPrefs(11, options, allOptionsAsDefault = true).shouldShowItem(concert))
    }
}
