package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.gpx.Gpx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * Data of the section map. The markers come in four layers, merged by [allItems] under the KEY_ names:
 * the items the map was opened with ([section]), items loaded by guid ([itemsEager]), and the city's
 * public transport stops ([mhd]) and car parks ([parking]).
 */
class MapViewModelNew : ViewModel() {

    companion object {
        const val KEY_SECTION = "section"
        const val KEY_ITEMS = "items"
        const val KEY_MHD = "mhd"
        const val KEY_PARKING = "parking"
    }

    /** The items handed to the map (a section's items). */
    val section = MutableLiveData<List<ItemFull>>()

    val itemGuids = MutableLiveData<List<Long>>()

    val itemsEager: LiveData<List<ItemFull>> = Transformations.switchMap(itemGuids) { DB.itemDao().loadListFull(it) }

    val mhd: LiveData<List<ItemFull>> = DB.itemDao().loadByType(ItemType.DEPARTS.value)

    val parking: LiveData<List<ItemFull>> = DB.itemDao().loadByType(ItemType.PARKING.value)

    val allItems: MediatorLiveData<HashMap<String, List<Item>>> by lazy(AllItemsLiveDataInitializer(this))

    /** The section whose filter options the map offers. */
    val sectionGuid = MutableLiveData<Long>()

    val filterOptions: LiveData<List<Option>> =
        Transformations.switchMap(sectionGuid) { DB.sectionDao().loadOptions(it, ControlType.FILTER.value) }

    val filterPrefs = MutableLiveData<FilterPrefs>()

    val route = MutableLiveData<Gpx>()

    /** Parses the downloaded GPX file of [path] (its server address or a local path) off the main thread. */
    fun loadRoute(path: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val local = PreparatorUtils.getLocalFilePath(path) ?: return@launch
            try {
                route.postValue(Gpx.parseGpx(File(local)))
            } catch (e: Exception) {
                Timber.w(e, "GPX %s", path)
            }
        }
    }
}
