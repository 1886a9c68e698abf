/*
 * Shows a picked photo, or a subtitle while none is chosen, on a background filled from a color
 * resource. As the ImagePickerCallback, the widget receives the picker's results. When images
 * arrive, the paths are stored, the delegate is told of them, and the last bound holder is rebound
 * so the photo appears. refresh does nothing before the first bind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.Toast

import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate

import kotlinx.android.synthetic.main.widget_pick_image.view.*

import android.view.View

class ImagePickWidget(private val context:Context = getAppContext()): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>(), ImagePickerCallback {

    override val viewLayoutId: Int get() = R.layout.widget_pick_image

    var btnOnClick: View.OnClickListener? = null
    var imagePath: String? = null
    private var lastHolder: DynamicViewHolder? = null
    var delegate : IImagePickerDelegate? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        lastHolder = holder
        val viewItem = holder.itemView

        if (imagePath != null){
            Glide.with(viewItem.context).load(imagePath).into(viewItem.image)
            viewItem.subtitleTextView.visibility = View.GONE
        }else{
            viewItem.subtitleTextView.visibility = View.VISIBLE
        }
        viewItem.btn.setOnClickListener(btnOnClick)

        // Before Lollipop the background is a plain color. From Lollipop on, a GradientDrawable
        // adds 10dp rounded corners, and its fill is left unset when fillColor is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            fillColor?.let {
                viewItem.contentFrameLayout.setBackgroundColor(viewItem.context.getETColor(it))
            }
        }else{
            val gd = GradientDrawable()
            fillColor?.let {
                gd.setColor(viewItem.context.getETColor(it))
            }
            gd.cornerRadius = 10f.dp
            viewItem.contentFrameLayout.background = gd
        }

    }

    /**
     * A color resource id, resolved through getETColor at bind time, not a color value.
     */
    var fillColor : Int? = R.color.gray_background

    override fun onError(errorText: String?) {
        Toast.makeText(context, "Došlo k chybě při výběru fotografie. Opakujte prosím akci a případně kontaktujte vývojáře aplikace.", Toast.LENGTH_SHORT).show()
    }

    override fun onImagesChosen(images: MutableList<ChosenImage>?) {
        // Each image overwrites both paths, so only the last chosen image is kept. With a null or
        // empty list, imagePath keeps its previous value and thumbnailPath stays empty.
        var thumbnailPath = ""
        images?.forEach {
            imagePath = it.originalPath
            thumbnailPath = it.thumbnailPath
        }


        delegate?.photoChanged(imagePath, thumbnailPath)

        refresh()
    }

    fun refresh() {
        lastHolder?.let {
            bind(it)
        }
    }
}
