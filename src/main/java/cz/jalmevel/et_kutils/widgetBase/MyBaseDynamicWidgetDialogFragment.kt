/*
 * Builds a dialog around a list of widgets, all within onCreateDialog. The steps run in a fixed
 * order: initAdditional, then the layout is inflated, the list gets a vertical layout manager, an
 * adapter is created only if none was set, attached, filled by loadData and finally wrapped by
 * initDialog. Subclasses may preset adapter or override createAdapter, and override initDialog to
 * add buttons.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.R

/**
 * A dialog whose content is a list of widgets.
 */
abstract class MyBaseDynamicWidgetDialogFragment : DialogFragment() {

    open var title: String = ""

    var recyclerView: RecyclerView? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: MyDynamicWidgetRecyclerAdapter? = null

    /** Runs first when the dialog is created. */
    open fun initAdditional() {}

    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
        MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

    /** Fills the adapter; subclasses call super and then show their data. */
    open fun loadData() {}

    open fun initDialog(layout: View): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setView(layout)
            .create()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()
        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_widget_list, null)
        recyclerView = layout.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(requireActivity())
        recyclerView?.layoutManager = layoutManager
        // An adapter assigned before the dialog is created is reused rather than replaced.
        if (adapter == null) {
            adapter = createAdapter()
        }
        recyclerView?.adapter = adapter
        // loadData runs after the adapter is attached, so the data it sets is shown.
        loadData()
        return initDialog(layout)
    }
}
