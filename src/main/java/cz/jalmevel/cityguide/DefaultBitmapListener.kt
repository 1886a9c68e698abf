/*
 * Builds a Glide bitmap listener for one row that hides the row's progress bar on success or
 * failure and runs the optional onFailed callback only on failure.
 */
package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Hides the row's progress bar when the image arrives or fails; a failure also runs onFailed. */
object DefaultBitmapListener {

    fun instance(progressBar: View, onFailed: (() -> Unit)? = null): RequestListener<Bitmap> =
        object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                onFailed?.invoke()
                // Returning false lets Glide continue with its usual failure handling on the
                // target; true would mark the failure as handled here.
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                // False again, so Glide still delivers the bitmap to the target; the listener only
                // hides the progress bar.
                return false
            }
        }
}
