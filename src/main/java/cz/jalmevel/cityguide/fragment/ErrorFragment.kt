package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/** Shown in place of a screen that cannot be created or whose data are missing. */
class ErrorFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        fun newInstance(): Fragment = ErrorFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.error_title)
    }

    override fun showData() {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(NoDataWidget().apply { text = getString(R.string.error_text) })
        })
    }
}
