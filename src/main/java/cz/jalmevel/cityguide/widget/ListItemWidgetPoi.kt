/*
 * Row for a point of interest: bind sets the title, an optional title colour and a thumbnail. The
 * thumbnail is the drawable of icon when one is set. Otherwise a progress bar is shown while Glide
 * loads the image path derived from iconUrl, centre-cropped with rounded corners. The placeholder
 * drawable is shown on error, or when no path can be derived.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import cz.jalmevel.cityguide.DefaultBitmapListener
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ListItemWidgetPoi: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var titleText: String = ""
    var titleTextColor: Int? = null
    var icon: Icon? = null
    var iconTintColor: Int? = null
    /**
     * Only read when icon is null.
     */
    var iconUrl: String = ""

    override val viewLayoutId = R.layout.widget_listitem_poi

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            // poi name and color
            findViewById<TextView>(R.id.textTitle).text = titleText
            // With a null colour the title keeps whatever colour the layout or an earlier bind
            // gave it.
            titleTextColor?.let { color ->
                findViewById<TextView>(R.id.textTitle).setTextColor(color)
            }

            // A load still running for the row this view showed before is cancelled, with its
            // spinner, so it cannot set its picture here.
            GlideApp.with(appContext).clear(findViewById<AppCompatImageView>(R.id.imageThumb))
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // icons
            icon?.let { iconObj ->
                findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(iconObj.drawable)
            } ?: run {
                // Shown before the request starts; the same progress bar is handed to the
                // request's listener below.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // A null path means nothing is loaded: the spinner is hidden and the placeholder
                // shown instead.
                PreparatorUtils.getImageToLoadByGlide(iconUrl)?.let { path ->
                    GlideApp.with(appContext)
                        .asBitmap()
                        .load(path)
                        .transform(CenterCrop(), RoundedCorners(10.dp))
                        .apply {
                            // Glide's ALL strategy keeps both the fetched data and the transformed
                            // bitmap on disk, while skipMemoryCache keeps this bitmap out of the
                            // memory cache.
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            skipMemoryCache(true)
                            // The same placeholder serves while loading and after a failure, so a
                            // failed load looks like an empty thumbnail.
                            placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            listener(DefaultBitmapListener.instance(findViewById<ProgressBar>(R.id.progressBar)))
                            into(findViewById<AppCompatImageView>(R.id.imageThumb))
                        }
                } ?: run {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imageThumb).setImageResource(cz.jalmevel.et_kutils.R.drawable.placeholder)
                }
            }

            findViewById<ConstraintLayout>(R.id.container)
        }
    }
}
