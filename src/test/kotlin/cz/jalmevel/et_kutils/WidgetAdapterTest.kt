package cz.jalmevel.et_kutils

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWatcher
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The widget list: diff updates and the edit field's validation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KutilsTestApp::class)
class WidgetAdapterTest {

    class Row(id: Long, val label: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, "s$id") {
        override val viewLayoutId: Int = R.layout.widget_space
        override fun bind(holder: DynamicViewHolder) {}
    }

    private lateinit var context: ContextThemeWrapper
    private lateinit var adapter: MyDynamicWidgetRecyclerAdapter
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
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

    private fun holderFor(position: Int) = FrameLayout(context).let { parent ->
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
    }

    @Test
    fun diffUpdatesMatchRowsById() {
        val kept = Row(3, "c")
        adapter.updateData(model(Row(1, "a"), Row(2, "b"), kept))
        events.clear()
        // row 2 goes, row 1 is a new instance (changed), row 3 stays as it is, row 4 comes
        adapter.updateDataUsingDiff(model(Row(1, "a2"), kept, Row(4, "d")))
        assertEquals(listOf("~0"), events.filter { it.startsWith("~") })
        assertEquals(listOf("-1"), events.filter { it.startsWith("-") })
        assertEquals(1, events.count { it.startsWith("+") })
        assertEquals(listOf("a2", "c", "d"), adapter.model!!.items.map { (it as Row).label })

        // the same model object, mutated and passed again, is compared with what was shown
        val m = adapter.model!!
        m.removeAll { (it as Row).label == "c" }
        events.clear()
        adapter.updateDataUsingDiffByIdStr(m)
        assertEquals(listOf("-1"), events)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun editTextWatcherValidatesAndReports() {
        val reports = mutableListOf<Pair<String, Boolean>>()
        val widget = EditTextWidget().apply {
            textValue = "x"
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
        assertEquals(EditTextWatcher.INVALID, layout.error?.toString())
        field.setText("jan@example.cz")
        assertNull(layout.error)
        field.setText("")
        assertNull(widget.error)
        assertEquals(listOf("jan" to false, "jan@example.cz" to true, "" to false), reports)
    }
}
