/*
 * Feeds each map layer into one shared map from layer key to marker items. The subclasses only fix
 * the key. onChanged replaces that key's entry with the filtered list and leaves the other layers
 * in place.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item

/** Puts a layer's visible items (not hidden, not passed) into the merged map under [key]. */
internal abstract class LayerObserver(
    private val data: MediatorLiveData<HashMap<String, List<Item>>>,
    private val key: String
) : Observer<List<ItemFull>> {
    /**
     * A null list stores an empty layer instead of removing the key; the map is created on the
     * first call and reused afterwards.
     */
    override fun onChanged(items: List<ItemFull>?) {
        val layers = data.value ?: HashMap()
        layers[key] = items.orEmpty().ignoreHiddenAndPassed()
        // Setting the same mutated map again is what notifies the observers of the merged map.
        data.value = layers
    }
}

internal class SectionObserver(data: MediatorLiveData<HashMap<String, List<Item>>>, initializer: AllItemsLiveDataInitializer) :
    LayerObserver(data, MapViewModelNew.KEY_SECTION)

internal class ItemsEagerObserver(data: MediatorLiveData<HashMap<String, List<Item>>>, initializer: AllItemsLiveDataInitializer) :
    LayerObserver(data, MapViewModelNew.KEY_ITEMS)

internal class MhdObserver(data: MediatorLiveData<HashMap<String, List<Item>>>, initializer: AllItemsLiveDataInitializer) :
    LayerObserver(data, MapViewModelNew.KEY_MHD)

internal class ParkingObserver(data: MediatorLiveData<HashMap<String, List<Item>>>, initializer: AllItemsLiveDataInitializer) :
    LayerObserver(data, MapViewModelNew.KEY_PARKING)
