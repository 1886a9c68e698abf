/*
 * Robolectric tests of the map, the departures list, the tutorial and the video screen. Each test
 * starts the main activity, reaches its screen by a link or by the navigator, and polls until that
 * screen is current. The map test works through the MapCanvasView's markers and its marker click
 * callback, the filter list's adapter and the resizable filter panel, and ends by opening the
 * tapped marker's detail. The other tests check the order and delay display of departures for stop
 * 1501, that the tutorial button walks every page and then leaves the tutorial, and the url given
 * to the video view.
 */
package cz.jalmevel.cityguide.screens

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.data.offMain
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.MapBoxMapFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.view.ResizableFrameLayout
import cz.jalmevel.cityguide.widget.DepartsFooterWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetMHD
import cz.jalmevel.cityguide.widget.MapBoxMapFilterRowWidget
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.mapstub.MapCanvasView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapDeparturesAndMediaTest : ScreenTest() {
    /**
     * Calls the canvas's marker click callback directly, as a tap on that marker would; the !!
     * expects the map screen to have set the callback.
     */
    private fun MapCanvasView.tap(marker: MapCanvasView.Marker) = onMarkerClick!!(marker)

    @Test
    fun sectionMapShowsTheMarkersAndTheInfoOfATappedOne() {
        val activity = start()
        val map = activity.open<MapBoxMapFragment>("cityguide://map/11")
        val canvas = map.requireView().findViewById<MapCanvasView>(R.id.mapCanvas)
        // The section's events, with the city's stops and car park.
        val expected = listOf(1101L, 1102L, 1103L, 1501L, 1502L, 1601L)
        // containsAll allows other markers as well; waitFor retries while any expected id is
        // missing.
        waitFor { canvas.markers.takeIf { m -> m.map { it.id }.containsAll(expected) } }

        canvas.tap(canvas.markers.first { it.id == 1102L })
        val info = map.requireView().findViewById<ViewGroup>(R.id.mapInfo)
        assertEquals("Městský běh", info.findViewById<TextView>(R.id.titleTextView).text.toString())

        // A filter switch keeps its state when its row is bound again (scrolled away and back).
        map.requireView().findViewById<ViewGroup>(R.id.mapButton).findViewById<View>(R.id.button).performClick()
        val filters = map.requireView().findViewById<RecyclerView>(R.id.filterList)
        // The cast is applied to every item searched, so the filter list is expected to hold only
        // MapBoxMapFilterRowWidget rows.
        val concerts = waitFor { (filters.adapter as MyDynamicWidgetRecyclerAdapter).model?.items?.find { (it as MapBoxMapFilterRowWidget).text == "Koncerty" } } as MapBoxMapFilterRowWidget
        // lastHolder is null until the row is bound; the switch is tapped through that holder's
        // view.
        waitFor { concerts.lastHolder }.itemView.findViewById<SwitchCompat>(R.id.switchFilter).performClick()
        val switched = concerts.lastHolder!!.itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked
        // notifyDataSetChanged rebinds the rows and idling the looper runs that pass; the rebound
        // switch must show the value read before, not the row's initial state.
        filters.adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(switched, concerts.lastHolder!!.itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked)

        // Dragging the filter panel far down or up keeps it between its least and greatest height.
        val panel = map.requireView().findViewById<ResizableFrameLayout>(R.id.filterPanel)
        // Moves of 5000 px down and up go far past the panel's range, so the height must clamp to
        // minHeightPx and then to maxHeightPx. Each drag starts with its own ACTION_DOWN at y 0,
        // so dy is the whole move.
        for ((dy, height) in listOf(5000f to panel.minHeightPx, -5000f to panel.maxHeightPx)) {
            panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, dy, 0))
            assertEquals(height, panel.layoutParams.height)
        }

        // The info panel's first child opens the tapped marker's detail.
        info.getChildAt(0).performClick()
        waitFor { activity.screen as? DetailFragment }
    }

    @Test
    fun departuresOfAStopAreListedInTimeOrder() {
        val activity = start()
        // offMain runs the database read off the main thread and returns its result.
        val stop = offMain { DB.itemDao().getFull(1501L) }!!
        activity.navigator.navigateToDeparts(stop)
        val screen = waitFor { activity.screen as? ListFragmentSimpleMHD }
        // takeIf treats a list of a single item as not yet loaded.
        val widgets = waitFor { screen.w.adapter?.model?.items?.takeIf { it.size > 1 } }
        val rows = widgets.filterIsInstance<ListItemWidgetMHD>()
        assertTrue(rows.isNotEmpty() && widgets.last() is DepartsFooterWidget)
        // The server lists them line by line; each next row is later (by less than half a day, so a day change is allowed).
        val minutes = rows.map { it.subtitleText.split(":").let { (h, m) -> h.toInt() * 60 + m.toInt() } }
        // Adding 1440 before the modulo keeps the gap non-negative across midnight: 23:50 then
        // 00:10 gives (10 - 1430 + 1440) % 1440 = 20, which is under 720, so the pair passes.
        minutes.zipWithNext { a, b -> assertTrue((b - a + 1440) % 1440 < 720) }
        val late = rows.first { it.busNumber == "3" }
        assertEquals("+2 min", late.delayText)
        assertEquals(ContextCompat.getColor(activity, R.color.delaySmall), late.delayColor)
    }

    @Test
    fun tutorialPagesEndOnTheDashboard() {
        val activity = start()
        activity.navigator.navigateToTutorial()
        val tutorial = waitFor { activity.screen as? TutorialTabFragment }
        val view = tutorial.requireView()
        assertEquals(c.tutorialPages.size, view.findViewById<TabLayout>(R.id.tutorialTabs).tabCount)
        val pager = view.findViewById<ViewPager>(R.id.tutorialPager)
        val button = view.findViewById<Button>(R.id.tutorialButton)
        // One tap per page transition leaves the pager on its last index, size - 1.
        repeat(c.tutorialPages.size - 1) { button.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(c.tutorialPages.size - 1, pager.currentItem)
        // Any pager child may hold the last page, since neighbouring pages stay attached too; its
        // text must equal the first value of the last page pair.
        assertTrue(pager.children.any { it.findViewById<TextView>(R.id.textView).text == c.tutorialPages.last().first })
        // One more tap on the last page leaves the tutorial.
        button.performClick()
        waitFor { activity.screen as? DashboardFragment }
    }

    @Test
    fun videoScreenPlaysTheConfiguredUrl() {
        val activity = start()
        activity.navigator.navigateToVideo()
        val video = waitFor { activity.screen as? VideoFragment }
        val player = video.requireView().findViewById<VideoView>(R.id.videoView)
        // The shadow exposes the uri string that was set on the VideoView.
        assertEquals(c.videoUrl, shadowOf(player).videoURIString)
    }
}
