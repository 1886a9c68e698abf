package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Makes Glide generate cz.jalmevel.et_kutils.GlideApp. */
@GlideModule
class KutilsGlideModule : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}

object GlideUtils {

    /** Loads a drawable resource into [imageView]; there is nothing to wait for, so the progress bar hides. */
    fun load(@DrawableRes drawableRes: Int, imageView: ImageView, progressBar: ProgressBar?, context: Context, centerCrop: Boolean) {
        progressBar?.visibility = View.GONE
        val request = Glide.with(context).load(drawableRes)
        (if (centerCrop) request.centerCrop() else request.fitCenter()).into(imageView)
    }

    /**
     * Loads [url] into [imageView], showing [progressBar] until it is done; [placeholderRes] stands
     * in while loading and on failure. [onDone] runs after success or failure.
     */
    fun loadImageToView(url: String, imageView: ImageView, progressBar: ProgressBar?, @DrawableRes placeholderRes: Int?, onDone: () -> Unit) {
        progressBar?.visibility = View.VISIBLE
        var request = Glide.with(imageView.context).load(url)
        placeholderRes?.let { request = request.placeholder(it).error(it) }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                onDone()
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar?.visibility = View.GONE
                onDone()
                return false
            }
        }).into(imageView)
    }
}
