/*
 * Search screen that keeps one persistent widget model: a search box created on the first showData
 * and pinned at index 0, followed by result rows. Typed text goes into viewModel.searchText, and
 * each emission of viewModel.mediatorLiveData replaces the result rows through a diff update.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Handler

import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class SearchListFragment: ListFragmentSimple() {
    companion object {
        fun newInstance(): SearchListFragment {
            return SearchListFragment()
        }
    }

    private var searchWidget: SearchWidget? = null

    override var sectionTitle: String = "Vyhledávání"

    private val model = MyDynamicWidgetListModel()

    override fun showData() {
        // The guard keeps the search box from being recreated or inserted twice when showData runs
        // again.
        if (searchWidget == null) {
            searchWidget = W.searchWidget({
                viewModel.searchText.value = it
            }, sectionColor)

            model.add(
                0,
                searchWidget!!
            )

            w.adapter?.updateDataUsingDiff(model)

            // Posted 200 ms later on the current thread's looper rather than run directly, so the
            // click happens after this call returns.
            Handler().postDelayed({
                searchWidget?.simulateClick()
            }, 200)
        }

        viewModel.mediatorLiveData.observe(this, object : Observer<List<ListItem>> {
            override fun onChanged(items: List<ListItem>) {
                // Rows matched by ShowDataRemoveFilter are cleared first, then the newly resolved
                // rows are appended after whatever remains.
                model.removeAll(
                    ShowDataRemoveFilter
                )

                model.addAll(
                    ListItemResolver.resolve(
                    items,
                    navigator, activity
                    )
                )

                w.adapter?.updateDataUsingDiff(model)
            }
        })
    }
}
