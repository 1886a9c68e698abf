/*
 * Binds one list row with a title, a subtitle and a thumbnail onto a view holder that may have
 * shown another row before. Callers set the public fields before bind runs. Each bind reapplies
 * the texts, paddings and any colors that are set, then picks the thumbnail source. That source is
 * either a bundled drawable, or a bitmap Glide loads from the local path that PreparatorUtils
 * derives from iconUrl, with a progress bar shown meanwhile. The private listener shares that
 * progress bar with bind and hides it once the request ends.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/**
 * Both base constructor arguments come from id, so the default gives -1L and the string "-1".
 */
class DepartWidget(id: Long = -1L) : MyDynamicWidget<DynamicViewHolder>(id, id.toString()) {
    override val viewLayoutId: Int = R.layout.widget_listitem

    var itemGuid: Long? = null
    var titleText: String = ""
    /**
     * When null, setTextColor is not called, so the title keeps whatever color the view already
     * carries.
     */
    var titleTextColor: Int? = null
    var subtitleTextColor: Int? = null
    var subtitleText: String = ""

    var iconUrl: String = ""
    /**
     * Null and 0 both count as no bundled icon, which sends bind to the iconUrl branch.
     */
    var iconRes: Int? = null
    /**
     * Passed to getETDrawable together with iconRes, so it has effect only in the drawable branch.
     */
    var iconTintColor: Int? = null

    /**
     * Taken from 16.getDp() once, when the object is created, and used as left and right padding
     * of both text views.
     */
    var paddigBetweenViewsPx: Int = 16.getDp()

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val view = holder.itemView

        view.findViewById<TextView>(R.id.textTitle).text = titleText
        titleTextColor?.let {
            view.findViewById<TextView>(R.id.textTitle).setTextColor(it)
        }
        view.findViewById<TextView>(R.id.textTitle)
                .setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
        view.findViewById<TextView>(R.id.textSubtitle)
                .setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
        subtitleTextColor?.let {
            view.findViewById<TextView>(R.id.textSubtitle).setTextColor(it)
        }

        // A load still running for the row this view showed before is cancelled, with its spinner,
        // so it cannot set its picture here.
        GlideApp.with(getAppContext()).clear(view.findViewById<AppCompatImageView>(R.id.imageThumb))
        // Reset here so the drawable branch never leaves an earlier row's spinner showing; the
        // other branch turns it back on.
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // A bundled drawable wins; otherwise the icon is loaded from the locally cached file
        if (iconRes != null && iconRes != 0) {
            view.findViewById<AppCompatImageView>(R.id.imageThumb)
                    .setImageDrawable(getAppContext()
                            .getETDrawable(iconRes!!, iconTintColor))
        } else {
            // Shown before the load starts and hidden again by the Glide listener, or below when
            // there is nothing to load.
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            val localPath = PreparatorUtils.getLocalFilePath(iconUrl)
            // A null path means there is nothing stored locally, so no Glide request is made; the
            // spinner is hidden and the placeholder shown instead.
            if (localPath != null) {
                // Every variant goes to the disk cache but the memory cache is skipped, so each
                // bind decodes from disk; the placeholder covers both the wait and a failed load.
                GlideApp.with(getAppContext())
                        .asBitmap()
                        .load(localPath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder)
                        .error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                        .listener(defaultListenerBitmap(view.findViewById<ProgressBar>(R.id.progressBar)))
                        .into(view.findViewById<AppCompatImageView>(R.id.imageThumb))
            } else {
                view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageResource(cz.jalmevel.et_kutils.R.drawable.placeholder)
            }
        }

        // Set after the image setup, though nothing above depends on it.
        view.findViewById<TextView>(R.id.textSubtitle).text = subtitleText
        view.findViewById<ConstraintLayout>(R.id.container)
    }

    /**
     * Both callbacks only hide the given spinner and return false, so Glide itself still puts the
     * bitmap or the error drawable into the target.
     */
    private fun defaultListenerBitmap(progressBar: View) = object : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?,
                                  isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                     dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            return false
        }
    }

}
