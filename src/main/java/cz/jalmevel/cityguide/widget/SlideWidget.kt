/*
 * Rebuilds the whole row on each bind from list. Each item gets one inflated slide, with an image
 * heightPx tall loaded by Glide with centre crop and rounded corners. A blank title or subtitle is
 * hidden. The size, corner and spacing fields must be set before the bind that should use them.
 */
package cz.jalmevel.cityguide.widget

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import java.io.File

/** A horizontally scrolled row of rounded images. */
class SlideWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    /** An image of the row: a local [path] wins over the [url], [drawableRes] is the fallback. */
    class SliderItem(
        val title: String,
        val subtitle: String,
        val drawableRes: Int?,
        val url: String?,
        val path: String?,
        val onClick: View.OnClickListener?
    )

    override val viewLayoutId: Int = R.layout.detail_slide

    /**
     * Replacing the list takes effect only at the next bind.
     */
    var list: ArrayList<SliderItem> = arrayListOf()
    var heightPx: Int = 100.dp
    var cornerRadiusPx: Float = 0f
    var spaceBetwenImagesPx: Int = 0

    override fun bind(holder: DynamicViewHolder) {
        val container = holder.itemView.findViewById<LinearLayout>(R.id.slideLinearLayout)
        // The reused holder still holds the slides of the previous bind; without clearing them
        // they would pile up.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        list.forEachIndexed { index, item ->
            val slide = inflater.inflate(R.layout.detail_slide_item, container, false)
            (slide.layoutParams as LinearLayout.LayoutParams).marginStart = if (index == 0) 0 else spaceBetwenImagesPx
            val image = slide.findViewById<ImageView>(R.id.slideImageView)
            image.layoutParams.height = heightPx
            // Images are 3:2 wide by integer division; for example, heightPx 101 gives a width of
            // 151.
            image.layoutParams.width = heightPx * 3 / 2
            // A path whose local file cannot be resolved falls through to url, then to
            // drawableRes.
            val model: Any? = item.path?.let { PreparatorUtils.getLocalFilePath(it) }?.let { File(it) }
                ?: item.url ?: item.drawableRes
            // Glide's RoundedCorners needs a radius above zero, so the default radius of 0f is
            // raised to 1 px.
            Glide.with(container.context)
                .load(model)
                .transform(CenterCrop(), RoundedCorners(cornerRadiusPx.toInt().coerceAtLeast(1)))
                .error(R.drawable.placeholder)
                .into(image)
            slide.findViewById<TextView>(R.id.slideTitleTextView).apply {
                text = item.title
                visible(item.title.isNotBlank())
            }
            slide.findViewById<TextView>(R.id.slideSubtitleTextView).apply {
                text = item.subtitle
                visible(item.subtitle.isNotBlank())
            }
            slide.setOnClickListener(item.onClick)
            container.addView(slide)
        }
    }
}
