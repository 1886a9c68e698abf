/*
 * Builds a mediator live data that maps string keys to item lists and is fed by four view-model
 * sources; each source's observer receives both the mediator and this initializer.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.cityguide.preparator.Item

internal class AllItemsLiveDataInitializer(
        private val viewModel: MapViewModelNew
): () -> MediatorLiveData<HashMap<String, List<Item>>> {
    override fun invoke(): MediatorLiveData<HashMap<String, List<Item>>> {
        val data = MediatorLiveData<HashMap<String, List<Item>>>()
        // Starting with an empty map means the value is non-null before any source emits.
        data.value = HashMap()
        data.addSource(viewModel.section, SectionObserver(data, this))
        data.addSource(viewModel.itemsEager, ItemsEagerObserver(data, this))
        data.addSource(viewModel.mhd, MhdObserver(data, this))
        data.addSource(viewModel.parking, ParkingObserver(data, this))
        return data
    }
}
