/*
 * Drives MyDynamicWidgetRecyclerAdapter directly, with no RecyclerView: an AdapterDataObserver
 * records every notification as a short code, and holderFor creates and binds a holder the way the
 * list would. Diff tests compare those codes; the other tests bind one holder to a second position
 * to check that the new widget's state replaces the old and that nothing done for the previous
 * widget is carried over or repeated. Views are inflated with the app theme so Material components
 * work.
 */
package cz.jalmevel.et_kutils

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.model.Element
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.CheckBoxWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.DevItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWatcher
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.CheckBoxSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RadioButtonSurvayWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The widget list: diff updates, the edit field's validation, and holders reused for other rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KutilsTestApp::class)
class WidgetAdapterTest {

    /**
     * The smallest widget: its string id is "s" plus the number, and label is only used to tell
     * instances apart in the assertions.
     */
    class Row(id: Long, val label: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, "s$id") {
        override val viewLayoutId: Int = R.layout.widget_space
        override fun bind(holder: DynamicViewHolder) {}
    }

    private lateinit var context: ContextThemeWrapper
    private lateinit var adapter: MyDynamicWidgetRecyclerAdapter
    /**
     * Codes: "+pos" insert, "-pos" remove, "~pos" change, "mfrom>to" move.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // AppTheme is needed for the Material views in some layouts to inflate.
        context = ContextThemeWrapper(appContext, R.style.AppTheme)
        adapter = MyDynamicWidgetRecyclerAdapter(context, MyMapperContext())
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "+$positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events += "-$positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events += "~$positionStart" }
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { events += "m$fromPosition>$toPosition" }
        })
    }

    private fun model(vararg widgets: MyDynamicWidget<*>) = MyDynamicWidgetListModel().apply { widgets.forEach { add(it) } }

    /**
     * Creates a holder of the view type of that position under a throwaway parent and binds it
     * there; tests then bind it to another position to mimic reuse.
     */
    private fun holderFor(position: Int) = FrameLayout(context).let { parent ->
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
    }

    @Test
    fun diffUpdatesMatchRowsById() {
        // The same instance goes into both models, so the diff can see it unchanged.
        val kept = Row(3, "c")
        adapter.updateData(model(Row(1, "a"), Row(2, "b"), kept))
        // Drops the notifications of the initial full update.
        events.clear()
        // row 2 goes, row 1 is a new instance (changed), row 3 stays as it is, row 4 comes
        adapter.updateDataUsingDiff(model(Row(1, "a2"), kept, Row(4, "d")))
        // Only position 0 changes: row 1 is a new instance with the same id, while kept is the
        // same object.
        assertEquals(listOf("~0"), events.filter { it.startsWith("~") })
        // Row 2 is removed from position 1.
        assertEquals(listOf("-1"), events.filter { it.startsWith("-") })
        // Row 4 is inserted once; its position is not checked.
        assertEquals(1, events.count { it.startsWith("+") })
        assertEquals(listOf("a2", "c", "d"), adapter.model!!.items.map { (it as Row).label })

        // the same model object, mutated and passed again, is compared with what was shown
        val m = adapter.model!!
        // Mutates the model the adapter is already showing.
        m.removeAll { (it as Row).label == "c" }
        events.clear()
        // Although the passed object is the one already shown, the adapter still reports the
        // removal, so it compares against its earlier rows.
        adapter.updateDataUsingDiffByIdStr(m)
        assertEquals(listOf("-1"), events)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun editTextWatcherValidatesAndReports() {
        val reports = mutableListOf<Pair<String, Boolean>>()
        val widget = EditTextWidget().apply {
            textValue = "x"
            // Text counts as valid only if it contains '@'.
            validator = { it.contains("@") }
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) { reports += text to valid }
            }
        }
        adapter.updateData(model(widget))
        val holder = holderFor(0)
        adapter.onBindViewHolder(holder, 0) // a rebind must not leave a second watcher behind
        val field = holder.itemView.findViewById<TextInputEditTextEternal>(R.id.textInputEditText)
        val layout = holder.itemView.findViewById<TextInputLayout>(R.id.textInputLayout)

        field.setText("jan")
        assertEquals("jan", widget.textValue)
        // Invalid text shows EditTextWatcher.INVALID on the input layout.
        assertEquals(EditTextWatcher.INVALID, layout.error?.toString())
        field.setText("jan@example.cz")
        assertNull(layout.error)
        field.setText("")
        // An empty field shows no error on the widget, even though it is reported as invalid.
        assertNull(widget.error)
        // Exactly one report per change proves that only one watcher is attached after the second
        // bind.
        assertEquals(listOf("jan" to false, "jan@example.cz" to true, "" to false), reports)
    }

    @Test
    fun reusedHolderShowsItsNewWidget() {
        val actions = mutableListOf<String>()
        val log = DevItemWidget().apply { title = "Log"; action = { actions += "log $it" } }
        // Unlike log, mock starts switched on, so its bound toggle must show checked.
        val mock = DevItemWidget().apply { title = "Mock"; isOn = true; action = { actions += "mock $it" } }
        val agreed = CheckBoxWidget().apply { label = "Souhlasím" }
        val news = CheckBoxWidget().apply { label = "Novinky" }
        val photo = ImagePickWidget(context)
        val picker = ImagePickWidget(context).apply { btnOnClick = View.OnClickListener {} }
        adapter.updateData(model(log, mock, agreed, news, photo, picker))

        // The holder first shows log (off) and is then bound to mock (on).
        val toggle = holderFor(0).also { adapter.onBindViewHolder(it, 1) }
        assertTrue(toggle.itemView.findViewById<ToggleButton>(R.id.toogleButton).isChecked)
        // Setting the toggle while binding mock must not write back into log or call any action.
        assertFalse(log.isOn)
        assertEquals(emptyList<String>(), actions)

        val box = holderFor(2)
        // The click checks agreed through the view.
        box.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
        adapter.onBindViewHolder(box, 3)
        // Bound to news, the same view shows news's unchecked state, while agreed keeps its own.
        assertFalse(box.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked)
        assertTrue(agreed.checked)
        assertFalse(news.checked)

        // The holder first shows photo, which has no button listener, and is then bound to picker,
        // which has one.
        val image = holderFor(4).also { adapter.onBindViewHolder(it, 5) }
        // The button shows for picker even though it was shown for a widget without a listener
        // before.
        assertEquals(View.VISIBLE, image.itemView.findViewById<View>(R.id.btn).visibility)
    }

    @Test
    fun surveyChoicesAreShownOncePerBind() {
        // Reads the labels of a group's child views in order.
        val texts = { group: ViewGroup -> (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() } }
        adapter.updateData(model(
            CheckBoxSurvayWidget(0).apply { element = Element(name = "Co využíváte", choices = listOf("Autobus", "Vlak")) },
            RadioButtonSurvayWidget(1).apply { element = Element(name = "Jak často", choices = listOf("Denně", "Týdně")) },
            RadioButtonSurvayWidget(2).apply { element = Element(name = "Odkud", choices = listOf("Centrum", "Sídliště", "Obec")) }
        ))
        // bound again when scrolled back to
        val boxes = holderFor(0).also { adapter.onBindViewHolder(it, 0) }
        // Two labels, not four: binding again does not append the choices a second time.
        assertEquals(listOf("Autobus", "Vlak"), texts(boxes.itemView.findViewById(R.id.checkBoxLinearLayout)))
        // reused for the next radio question
        val radios = holderFor(1).also { adapter.onBindViewHolder(it, 2) }
        // Only the new question's three choices remain; the earlier question's two are removed.
        assertEquals(listOf("Centrum", "Sídliště", "Obec"), texts(radios.itemView.findViewById(R.id.radioGroup)))
    }

    @Test
    fun defectRowWithoutThumbnailKeepsNoEarlierThumbnail() {
        // A real PNG, so the first defect's thumbnail has something to load.
        val photo = File.createTempFile("zavada", ".png").apply {
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        // Only the first defect has a thumbnail.
        adapter.updateData(model(DefectWidget(1).apply { thumbnailUrl = photo.path }, DefectWidget(2)))
        // The row is reused for the defect without a photo while the first one's thumbnail still loads.
        val row = holderFor(0).also { adapter.onBindViewHolder(it, 1) }
        val progress = row.itemView.findViewById<ProgressBar>(R.id.progressBar)
        // Polls for up to 500 rounds of about 10 ms until the progress bar is no longer visible.
        for (i in 0 until 500) {
            if (progress.visibility != View.VISIBLE) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle flushes any load result posted after the loop ended.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, progress.visibility)
        // No bitmap means the first defect's loaded thumbnail was not put into the reused row.
        assertFalse(row.itemView.findViewById<ImageView>(R.id.imageThumb).drawable is BitmapDrawable)
    }
}
