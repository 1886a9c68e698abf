/*
 * Builds a debug screen of drawable icons. showData finds every R.drawable field whose name starts
 * with "icon_" and, when an icon set exists, puts a set picker into a new widget model. Picking a
 * set calls showWidgetsForSet on that same model, which replaces the icon rows under the picker.
 * The other two show methods follow the same steps with fixed rows: clear, resolve through
 * ListItemResolver, add, push to the adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import java.util.TreeMap

class DebugIconFragment : BaseDynamicWidgetFragmentV2() {
    /**
     * Holds the set id from the latest picker selection and stays empty until the picker fires.
     */
    var lastSelectedSet = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Dostupne ikony"
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    fun showWidgetsForErrorProof(model: MyDynamicWidgetListModel) {
        model.removeAll { it !is TextPickerWidget<*> }

        val iconNames = mutableListOf<ListItem>()
        // The range 0..100 is inclusive, so this makes 101 placeholder rows, each titled "title N"
        // with no icon URL.
        for (i in 0..100) {
            val full = ItemFull().apply {
                title = "title $i"
                type = ItemType.NONE.value
            }
            iconNames += ListItem(full, null)
        }

        val resolved = ListItemResolver.resolve(iconNames, navigator)

        model.addAll(resolved)
        w.adapter?.updateData(model)
    }

    fun showWidgetsDemo(fields: List<String>, setId: String, model: MyDynamicWidgetListModel) {
        model.removeAll { it !is TextPickerWidget<*> }

        val icons = listOf("icon_analyza_thoseg", "icon_analyza_thoseo")
            .map {
                ItemFull().apply {
                    title = it
                    type = ItemType.NONE.value
                    iconUrl = "assets://" + it
                }
            }.map { ListItem(it, null) }

        val resolved = ListItemResolver.resolve(icons, navigator)

        model.addAll(resolved)
        w.adapter?.updateData(model)
    }

    fun showWidgetsForSet(fields: List<String>, setId: String, model: MyDynamicWidgetListModel) {
        // Removes every widget except TextPickerWidget instances, so the set picker stays and a
        // new selection replaces the previous rows instead of adding to them.
        model.removeAll { it !is TextPickerWidget<*> }

        val icons = fields.asSequence()
            .filter { it.endsWith(setId) }
            .map { it.replace("icon_", "") }
            .map { it.replace("_$setId", "") }
            .map {
                ItemFull().apply {
                    title = it
                    type = ItemType.NONE.value
                    iconUrl = "assets://" + it + "?set=" + setId
                }
            }
            .map { ListItem(it, null) }.toList()

        val resolved = ListItemResolver.resolve(icons, navigator)

        model.addAll(resolved)
        w.adapter?.updateData(model)
    }

    override fun showData() {
        hideLoading()
        val model = MyDynamicWidgetListModel()

        // Reads the field names of the generated drawable class by reflection. These names are
        // later filtered by set suffix.
        val names = R.drawable::class.java.fields
            .map { it.name }
            .filter { it.startsWith("icon_") }

        // Only the first available set is preselected. If the list is empty, no picker is added
        // and the adapter is never updated.
        val selectedSet = c.getIconSetList().firstOrNull()

        if (selectedSet != null) {
            val spinner = TextPickerWidget<String>().apply {
                title = "Icon set"
                paddingTopPx = getDp(16)
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
                paddingBottomPx = getDp(16)
                onSelected = { setId ->
                    lastSelectedSet = setId
                    showWidgetsForSet(names, setId, model)
                }
                this.selectedItem = selectedSet
                // TreeMap sorts the entries by their key strings, so the picker shows them in that
                // order rather than in the order written here.
                texts = TreeMap(
                    mapOf(
                        "mb" to "mb",
                        "thoseg" to "thoseg",
                        "00" to "00 (Northfield)",
                        "1" to "1 (Eastbrook)",
                        "2" to "2 (Westvale)",
                        "thoseo" to "thoseo (Outline - Southport)"
                    )
                )
            }
            model.add(spinner)

            w.adapter?.updateData(model)
        }
    }
}
