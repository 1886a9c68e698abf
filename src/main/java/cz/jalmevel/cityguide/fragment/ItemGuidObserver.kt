package cz.jalmevel.cityguide.fragment

import android.widget.Toast

import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.appContext

/**
 * Renders a detail opened by guid: the loaded item goes into the arguments and the detail shows
 * it as if it had been opened with the item (POIs included).
 */
class ItemGuidObserver(val fragment: DetailFragment) : Observer<ItemFull?> {

    override fun onChanged(item: ItemFull?) {
        fragment.viewModel.itemEager.removeObserver(this)
        if (item == null) {
            Toast.makeText(appContext, "Požadovaný obsah bohužel není k dispozici.", Toast.LENGTH_SHORT).show()
            fragment.activity?.onBackPressed()
            return
        }
        fragment.arguments?.putSerializable(DetailFragment.ITEM_FULL, item)
        fragment.showData()
    }
}
