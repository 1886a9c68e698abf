package cz.jalmevel.et_kutils.events

import android.view.View
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget

/**
 * Category picker callback: stores the label of the picked category in the event. The picker
 * passes the key; a position given as text is accepted too.
 */
class CategorySelectListener(
    private val categories: Map<String, String>,
    private val event: Event,
    backroundColorRes: Int
) : (Any) -> Unit {
    override fun invoke(selected: Any) {
        val key = selected.toString()
        event.category = categories[key]
            ?: key.toIntOrNull()?.let { categories.values.elementAtOrNull(it) }
            ?: event.category
    }
}

/** A tap on an already chosen photo picks a new one in its place. */
class IndexedPhotoClickListener(
    private val index: Int,
    path: String,
    imageWidgets: ArrayList<ImagePickWidget>,
    private val photoSelector: (requestCode: Int) -> Unit,
    event: Event,
    photoChanged: (() -> Unit?)?,
    backroundColorRes: Int
) : View.OnClickListener {
    override fun onClick(v: View?) = photoSelector(index)
}

/** A tap on the trailing "add" picker picks another photo. */
class PhotoClickListener(
    private val photoSelector: (Int) -> Unit,
    private val imageWidgets: ArrayList<ImagePickWidget>,
    event: Event,
    photoChanged: (() -> Unit?)?,
    backroundColorRes: Int
) : View.OnClickListener {
    override fun onClick(v: View?) = photoSelector(imageWidgets.lastIndex)
}

class SendClickListener(private val send: () -> Unit, backroundColorRes: Int) : View.OnClickListener {
    override fun onClick(v: View?) = send()
}
