/*
 * Robolectric tests of list rows and cards bound through the real widget adapter, including a view
 * holder that is reused for another row. recycledView creates one holder for the first row's view
 * type and returns a function that binds any position into that same holder. Binding position 0
 * and then position 1 therefore mimics a recycled view that receives a new row, with whatever the
 * first bind left behind. The tests cover card markup, chip removal, a search field bound twice,
 * container tabs in a wrapped context, icon and thumbnail state across rebinding, and the spinner
 * when an icon file cannot load.
 */
package cz.jalmevel.cityguide.screens

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.widget.ContainnerWidget
import cz.jalmevel.cityguide.widget.DepartWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetPoi
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** List rows and cards bound through the widget adapter, as the RecyclerView binds and recycles them. */
@RunWith(RobolectricTestRunner::class)
class ListAndCardWidgetsTest : ScreenTest() {

    /** The real adapter over [rows] and one view holder of the first row's type; bind(i) binds row i into it, as a recycled view is bound. */
    private fun recycledView(context: Context, vararg rows: MyDynamicWidget<*>): (Int) -> View {
        val adapter = MyDynamicWidgetRecyclerAdapter(context, MyMapperContext())
        // The rows reach the adapter only through updateData, in the order given.
        adapter.updateData(MyDynamicWidgetListModel().apply { rows.forEach { add(it) } })
        // Only one holder exists, so every later bind reuses it; each test passes rows of a single
        // widget class so that they fit this view type.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        // Each call returns the same itemView, so state left by an earlier bind is visible to the
        // next one.
        return { position -> adapter.onBindViewHolder(holder, position); holder.itemView }
    }

    private val View.thumb get() = findViewById<ImageView>(R.id.imageThumb)
    private val View.spinner get() = findViewById<View>(R.id.progressBar)

    @Test
    fun expandedBusinessCardRendersItsDescriptionMarkup() {
        val activity = start()
        val card = W.businessCardWidget("""{"name":"Jana Nováková","text":"<b>Starostka</b> města"}""")!!
        val view = recycledView(activity, card)(0)
        // The title row is tapped before the items layout is read; the description is expected as
        // that layout's first child.
        view.findViewById<View>(R.id.titleLinearLayout).performClick()
        val description = view.findViewById<LinearLayout>(R.id.itemsLinearLayout).getChildAt(0)
        // The bold tag is absent from the shown text, so the markup has been rendered rather than
        // printed.
        assertEquals("Starostka města", description.findViewById<TextView>(R.id.textView).text.toString())
    }

    @Test
    fun chipsRowEmptiedByRemovingItsLastChip() {
        val activity = start()
        val chips = W.chipsWidget(arrayListOf("Koncerty"))
        val view = recycledView(activity, chips)(0)
        // The chip is removed after binding and without a new bind, so the bound ChipGroup must
        // follow the change: one chip minus one leaves zero children.
        chips.removeChip("Koncerty")
        assertEquals(0, view.findViewById<ChipGroup>(R.id.chipGroup).childCount)
    }

    @Test
    fun searchFieldBoundAgainReportsEachEditOnce() {
        val activity = start()
        val reports = mutableListOf<String>()
        val search = W.searchWidget({ reports += it }, Color.BLUE)
        val bind = recycledView(activity, search)
        bind(0)
        // The second bind reuses the first bind's EditText; a single edit after it must give
        // exactly one report, not one per bind.
        bind(0).findViewById<EditText>(R.id.editSearch).setText("radnice")
        assertEquals(listOf("radnice"), reports)
    }

    @Test
    fun containerTabsInAWrappedContext() {
        val activity = start()
        val container = ContainnerWidget().apply {
            containerTypes = arrayListOf(ContainerType("Úřad", "<b>Po–Pá</b>", Color.WHITE, Color.BLACK))
        }
        // A dialog's list, whose views have a theme wrapper around the activity as their context.
        val view = recycledView(ContextThemeWrapper(activity, R.style.FilterDialogTheme), container)(0)
        // getTabAt(0)!! expects a tab for the single ContainerType; its custom view carries the
        // title.
        val tab = view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!
        assertEquals("Úřad", tab.customView!!.findViewById<TextView>(R.id.titleTextView).text.toString())
    }

    @Test
    fun listRowRecycledFromAHiddenIconOrAnIconRow() {
        val activity = start()
        // Each call makes a fresh row with the same title and an empty subtitle, differing only in
        // icon.
        fun row(icon: Icon?) = W.listItemWidget("Radnice", "", null).apply { this.icon = icon }

        // A row that hid its icon, then one that shows it.
        val shown = recycledView(activity, row(Icon("assets://poi")).apply { hideLeftIcon = true }, row(Icon("assets://poi")))
        // The hidden-icon row is bound first, so the next bind must restore the thumbnail's
        // visibility and the row's wrap-content height.
        shown(0)
        val view = shown(1)
        assertEquals(View.VISIBLE, view.thumb.visibility)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.layoutParams.height)

        // A row with an icon, then one with neither thumbnail nor icon.
        val plain = recycledView(activity, row(Icon("assets://poi")), row(null))
        // After an icon row, a row with neither thumbnail nor icon must clear the drawable and
        // leave a top margin of 0, keeping nothing from the previous bind.
        plain(0)
        val thumb = plain(1).thumb
        assertNull(thumb.drawable)
        assertEquals(0, (thumb.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }

    @Test
    fun listRowRecycledWhileItsThumbnailLoadsKeepsTheNextRowsIcon() {
        val activity = start()
        val news = activity.open<ListFragmentSimple>("cityguide://list/10")
        news.awaitTitles("Uzavírka náměstí", "Oprava chodníku v Husově ulici", "Nové kontejnery na tříděný odpad")
        val rows = news.rows()
        // indexOfFirst gives -1 when no ListItemWidgetV2 matches, so this list must contain both a
        // row with a thumbnail url and a row without one.
        val withThumbnail = rows.indexOfFirst { (it as? ListItemWidgetV2)?.thumbnailUrl != null }
        val withIcon = rows.indexOfFirst { (it as? ListItemWidgetV2)?.let { r -> r.thumbnailUrl == null } == true }
        val adapter = news.w.adapter!!
        val parent = news.w.recyclerView!!
        // Both holders are made for the thumbnail row's view type, so the icon row is bound into a
        // view of that type.
        fun holder() = adapter.onCreateViewHolder(parent, adapter.getItemViewType(withThumbnail))

        // Scrolled fast: the view gets the thumbnail row, then at once the icon row.
        val recycled = holder()
        adapter.onBindViewHolder(recycled, withThumbnail)
        // The icon row replaces the thumbnail row while that row's load may still be running; icon
        // is the drawable this second bind set.
        adapter.onBindViewHolder(recycled, withIcon)
        val icon = recycled.itemView.thumb.drawable

        // The same thumbnail in another view: once it is there, the first load has ended too.
        val other = holder()
        adapter.onBindViewHolder(other, withThumbnail)
        waitFor { other.itemView.thumb.drawable }
        // The main looper is idled twenty times, 10 ms apart, to let any late load callback run
        // before the check.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // assertSame requires the very same drawable object, so a late thumbnail must not have
        // replaced the icon.
        assertSame(icon, recycled.itemView.thumb.drawable)
    }

    @Test
    fun iconRowsWithoutALoadableFileHideTheSpinner() {
        val activity = start()
        // A path on the test server at which the test expects no loadable file.
        val missing = "files/chybi.png"
        // check binds a row with a resource or asset icon, then a row with only the url: the
        // spinner must be gone, and the earlier drawable must not remain.
        fun check(bind: (Int) -> View) {
            val before = bind(0).thumb.drawable
            val view = bind(1)
            assertEquals(View.GONE, view.spinner.visibility)
            assertNotSame(before, view.thumb.drawable)
        }
        // The same check is run for three widget classes, each built from rows of one class.
        check(recycledView(activity,
            DepartWidget().apply { iconRes = R.drawable.ic_arrow_up },
            DepartWidget().apply { iconUrl = missing }))
        check(recycledView(activity,
            W.listButtonWidget("Podatelna", "", null, Icon("assets://poi"), null, null),
            W.listButtonWidget("Matrika", "", null, null, missing, null)))
        check(recycledView(activity,
            ListItemWidgetPoi().apply { icon = Icon("assets://poi") },
            ListItemWidgetPoi().apply { iconUrl = missing }))
    }
}
