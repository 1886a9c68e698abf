package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ImagePickWidget(private val context: Context = getAppContext()) : MyNoIdDynamicWidget<DynamicViewHolder>(), ImagePickerCallback {

    override val viewLayoutId: Int get() = R.layout.widget_pick_image

    var showDelete = false
    var imagePath : String? = null
    var btnOnClick: View.OnClickListener? = null
    /**
     * A color resource id, resolved through getETColor. When null, no color is set on either
     * background path.
     */
    var fillColor : Int? = R.color.gray_background

    var delegate: IImagePickerDelegate? = null

    /**
     * With several images chosen, only the last one's paths are kept. A null list leaves imagePath
     * unchanged and reports an empty thumb to the delegate; an image without a thumbnail reports
     * a null one.
     */
    override fun onImagesChosen(images: MutableList<ChosenImage>?) {
        var thumb: String? = ""
        images?.forEach {
            imagePath = it.originalPath
            thumb = it.thumbnailPath
        }
        delegate?.photoChanged(imagePath, thumb)
        refresh()
    }

    override fun onError(errorText: String?) {
        Toast.makeText(context, "Došlo k chybě při výběru fotografie. Opakujte prosím akci a případně kontaktujte vývojáře aplikace.", Toast.LENGTH_SHORT).show()
    }

    fun refresh() {
        lastHolder?.let {
            bind(it)
        }
    }

    /**
     * Holder from the latest bind. refresh() rebinds it so that changes made outside a bind, such
     * as a picker result or a delete, reach the screen.
     */
    private var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {

        super.bindDefault(holder)

        lastHolder = holder

        holder.itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).apply {
            visible(showDelete)

            // Clears the path and rebinds before notifying the delegate, so the view already shows
            // no image when photoChanged(null, null) runs.
            setOnClickListener {
                imagePath = null

                refresh()

                delegate?.photoChanged(null, null)

            }
        }

        imagePath?.let {
            Glide.with(holder.itemView.context).load(it).into(holder.itemView.findViewById<ImageView>(R.id.image))
            holder.itemView.findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
        }
        ?:run {
            Glide.with(holder.itemView.context).load("").into(holder.itemView.findViewById<ImageView>(R.id.image))
            holder.itemView.findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn).setOnClickListener(btnOnClick)

        // This runs after the subtitle visibility is set above, so with no button listener the
        // subtitle stays hidden even when there is no image. A later bind with a listener shows
        // the button again, and the subtitle follows the image as set above.
        if (btnOnClick == null) {
            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn).visible(false)
            holder.itemView.findViewById<TextView>(R.id.subtitleTextView).visible(false)
        } else {
            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn).visible(true)
        }

        // rounded background only from Lollipop on, plain color before
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            fillColor?.let {
                holder.itemView.findViewById<FrameLayout>(R.id.contentFrameLayout).setBackgroundColor(holder.itemView.context.getETColor(it))
            }
        }
        else {

            val gd = GradientDrawable()
            fillColor?.let {
                gd.setColor(holder.itemView.context.getETColor(it))
            }
            gd.cornerRadius = 10f.getDp()

            holder.itemView.findViewById<FrameLayout>(R.id.contentFrameLayout).apply { background = gd }
        }


    }
}
