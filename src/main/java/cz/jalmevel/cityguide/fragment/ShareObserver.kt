/*
 * Acts as a one-shot observer of the detail's itemEager: it detaches itself on the first value. It
 * then opens the system share chooser, with the title as subject and the title plus web address as
 * text.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent

import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured

/** Shares the detail's item (title and web address) once it is loaded. */
class ShareObserver(val fragment: DetailFragment) : Observer<ItemFull?> {

    override fun onChanged(item: ItemFull?) {
        // Removed before the null check, so even a null item ends the observing.
        fragment.viewModel.itemEager.removeObserver(this)
        item ?: return
        val url = item.url?.takeIf { it.isNotBlank() && !it.startsWith("piseckem://") }?.absolutizeUrlIfConfigured()
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, item.title)
            putExtra(Intent.EXTRA_TEXT, listOfNotNull(item.title, url).joinToString("\n"))
        }
        fragment.startActivity(Intent.createChooser(send, "Sdílet"))
    }
}
