/*
 * Binds a list row with a title, a subtitle and a thumbnail drawn over an optional shared
 * background icon. The thumbnail comes from icon when it is set. Otherwise iconUrl is mapped to a
 * local file through PreparatorUtils and loaded as a bitmap by Glide, with a progress bar shown
 * until the request succeeds or fails. The widget's id is passed to the base class both as a
 * number and as its string form.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_listitem.view.*

class ListItemWidget(id: Long = -1): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, id.toString()) {

    override val viewLayoutId: Int get() = R.layout.widget_listitem

    var itemGuid : Long? = null
    var titleText: String = ""
    var subtitleText: String = ""
    var iconUrl: String = ""
    var icon: Icon? = null
    var titleTextColor: Int? = null
    var subtitleTextColor: Int? = null
    // Horizontal padding in pixels, applied to both sides of the title and the subtitle.
    var paddigBetweenViewsPx = 16.dp

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        with(holder){
            itemView.textTitle.text = titleText
            // Colors are applied only when set; with null, the text view keeps whatever color it
            // already has.
            titleTextColor?.let {
                itemView.textTitle.setTextColor(it)
            }
            itemView.textTitle.setPadding(paddigBetweenViewsPx, 0,paddigBetweenViewsPx, 0)

            itemView.textSubtitle.setPadding(paddigBetweenViewsPx, 0,paddigBetweenViewsPx, 0)

            subtitleTextColor?.let {
                itemView.textSubtitle.setTextColor(it)
            }

            // The background icon uses the global URL and inset from C. It is cleared when no URL
            // is configured, so a reused view drops an earlier background.
            if (C.iconBackgroundIconUrl != null) {
                itemView.imageThumbBg.setPadding(C.iconBackgroundInset)
                itemView.imageThumbBg.setImageDrawable(Icon(iconUrl = C.iconBackgroundIconUrl!!).drawable)
            }
            else {
                itemView.imageThumbBg.setImageDrawable(null)
            }


            itemView.imageThumb.setPadding(C.iconInset)

            // A load still running for the row this view showed before is cancelled, with its
            // spinner, so it cannot set its picture here.
            GlideApp.with(getAppContext()).clear(itemView.imageThumb)
            itemView.progressBar.visibility = View.GONE
            // A ready icon is shown directly, and the spinner, hidden just above, stays hidden.
            if (icon != null){
                itemView.imageThumb.setImageDrawable(icon?.drawable)
            }
            else{
                itemView.progressBar.visibility = View.VISIBLE
                // Only a local file path is loaded. When it is null, no request is started: the
                // spinner is hidden and the placeholder shown instead.
                PreparatorUtils.getLocalFilePath(iconUrl)?.let {
                    // The bitmap is cached on disk but not in memory, and the placeholder stands
                    // in both while loading and after an error.
                    GlideApp
                            .with(getAppContext())
                            .asBitmap()
                            .load(it)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            .error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            .listener(defaultListenerBitmap(itemView.progressBar))
                            .into(itemView.imageThumb)
                } ?: run {
                    itemView.progressBar.visibility = View.GONE
                    itemView.imageThumb.setImageResource(cz.jalmevel.et_kutils.R.drawable.placeholder)
                }
            }
            itemView.textSubtitle.text = subtitleText

            itemView.container
        }
    }


    // hides the progress bar once loading has finished
    private fun defaultListenerBitmap(progressBar: View) = object : RequestListener<Bitmap> {
        // Returning false lets Glide still deliver the bitmap or the error placeholder to the
        // view.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            return false
        }
    }
}
