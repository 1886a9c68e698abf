/*
 * Binds one list item with a title, an optional subtitle and a thumbnail into a reused view
 * holder. Callers set the public fields first, and bind reads them again every time it runs. The
 * thumbnail is loaded from thumbnailPath, or else from thumbnailUrl, or else cleared. Glide
 * requests report to a listener that hides the progress bar when the load succeeds or fails.
 */
package cz.jalmevel.et_kutils.defects

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/**
 * The same id is passed to the base class both as a Long and as its string form.
 */
class DefectWidget(id: Long) : MyDynamicWidget<DynamicViewHolder>(id, id.toString()) {

    override val viewLayoutId: Int = R.layout.widget_defect

    var titleText: String = ""
    var titleTextColor: Int? = null
    var subtitleText: String = ""
    var subtitleTextColor: Int? = null
    /**
     * Pixel padding set on both the left and right sides of the title and the subtitle.
     */
    var paddigBetweenViewsPx: Int = getDp(10)
    var thumbnailPath: String? = null
    var thumbnailUrl: String? = null

    /**
     * Pixel margins for the thumbnail. The right margin also uses this vertical value.
     */
    var thumbnail_vertical_margin: Int = getDp(8)
    var list_item_thumbnail_left_margin: Int = getDp(16)

    var icon_vertical_margin: Int = getDp(8)
    var icon_left_margin: Int = getDp(16)
    var paddigBetweenViewsIconPx: Int = getDp(16)

    /**
     * Replaced on every bind, so it holds only the holder from the latest bind.
     */
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        lastHolder = holder
        val root: View = holder.itemView

        root.findViewById<TextView>(R.id.textTitle).apply {
            text = titleText
            // A color is applied only when it is set, so with a null color a reused view keeps the
            // color it had before.
            titleTextColor?.let { root.findViewById<TextView>(R.id.textTitle).setTextColor(it) }
            setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
        }

        root.findViewById<TextView>(R.id.textSubtitle).apply {
            setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
            subtitleTextColor?.let { root.findViewById<TextView>(R.id.textSubtitle).setTextColor(it) }
        }

        // The thumbnail background is hidden on every bind.
        visible(root.findViewById<AppCompatImageView>(R.id.imageThumbBg), false)
        root.findViewById<AppCompatImageView>(R.id.imageThumb).apply {
            // Margins are set only when the view's layout params are MarginLayoutParams.
            var imageThumb_lp: ViewGroup.MarginLayoutParams? =
                layoutParams as? ViewGroup.MarginLayoutParams
            imageThumb_lp?.apply {
                setMargins(
                    list_item_thumbnail_left_margin,
                    thumbnail_vertical_margin,
                    thumbnail_vertical_margin,
                    thumbnail_vertical_margin
                )
            }

            layoutParams = imageThumb_lp
        }

        // When both are set, the local path wins over the URL.
        if (thumbnailPath.isNullOrEmpty().not()) {
            // Path loads skip the memory cache, and unlike URL loads they do not show the progress
            // bar first.
            GlideApp.with(appContext).asBitmap()
                .load(thumbnailPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .listener(defaultListenerBitmap(root.findViewById<ProgressBar>(R.id.progressBar)))
                .into(root.findViewById<AppCompatImageView>(R.id.imageThumb))
        } else if (thumbnailUrl.isNullOrEmpty().not()) {
            // Made visible before the request starts, and the listener hides it again.
            root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            GlideApp.with(appContext).asBitmap()
                .load(thumbnailUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(defaultListenerBitmap(root.findViewById<ProgressBar>(R.id.progressBar)))
                .into(root.findViewById<AppCompatImageView>(R.id.imageThumb))
        } else {
            // With no source, a load still running from an earlier bind is cancelled (with its
            // progress bar) and a transparent image clears any thumbnail it loaded.
            GlideApp.with(appContext).clear(root.findViewById<AppCompatImageView>(R.id.imageThumb))
            root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            root.findViewById<AppCompatImageView>(R.id.imageThumb)
                .setImageResource(android.R.color.transparent)
        }
        // The subtitle is shown only when it is non-empty, while the title is set even when it is
        // empty.
        if (subtitleText.length>0) {
            visible(root.findViewById<TextView>(R.id.textSubtitle), true)
            root.findViewById<TextView>(R.id.textSubtitle).text = subtitleText
        }
        else{
            visible(root.findViewById<TextView>(R.id.textSubtitle), false)
        }
        val constraintLayout = root.findViewById<ConstraintLayout>(R.id.container)

    }


    // Hides the progress bar once the thumbnail has loaded or failed
    private fun defaultListenerBitmap(progressBar: View) = object : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide go on with its normal failure handling for the target.
            progressBar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide put the bitmap into the image view itself.
            progressBar.visibility = View.GONE
            return false
        }
    }
}
