/*
 * Renders one list row whose title, subtitle, left image, bubble and arrow come from the widget's
 * mutable fields, read only when bind runs. bind fills a recycled view holder from those fields.
 * The left image takes one of three paths: a remote thumbnail loaded as a bitmap through Glide, a
 * local Icon over an optional background, or no image. Two view tags link the calls: the row
 * view's tag marks which widget it now shows, so changeIconTo can update the image in place. The
 * image view's tag keeps the pending Glide target, so the next bind can cancel it.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.R as BaseR
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_listitem_v2.view.*

import org.jetbrains.anko.dimen

/**
 * customId defaults to the decimal text of id, so id 42 gives "42".
 */
class ListItemWidgetV2(id: Long, customId: String = id.toString()) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, customId) {
    var icon: Icon? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null
    var titleText: String = ""
    var subtitleText: String = ""
    /**
     * When null, bind leaves the text color alone, so a recycled view keeps the color of whatever
     * row it showed before; the same holds for subtitleTextColor.
     */
    var titleTextColor: Int? = appContext.getETColor(R.color.listItemTitleColor)
    var subtitleTextColor: Int? = null
    var hideLeftIcon: Boolean = false
    var hideArrowIconIcon: Boolean = false
    var showBubble: Boolean = false
    /**
     * Holder from the most recent bind; the recycler may since have bound it to another widget,
     * which is why changeIconTo compares the view's tag.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    /**
     * Side padding for both text views; the icon branch replaces it with the wider
     * list_item_padding_text_icon value.
     */
    var paddigBetweenViewsPx = appContext.dimen(R.dimen.list_item_padding_text)

    override val viewLayoutId: Int = R.layout.widget_listitem_v2

    fun changeIconTo(icon: Icon) {
        this.icon = icon
        // If no holder has been bound yet, or it now shows another row, only the field changes and
        // the icon appears on the next bind.
        lastHolder?.itemView?.takeIf { it.tag === this }?.findViewById<AppCompatImageView>(R.id.imageThumb)?.setImageDrawable(icon.drawable)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
      super.bindDefault(holder)
        lastHolder = holder
        // Tagging before anything else lets changeIconTo tell that this view still belongs to this
        // widget.
        holder.itemView.tag = this

        holder.itemView.run {
            val view = this
            bubbleCardView.visible(showBubble)

            textTitle.text = titleText
            // The property is a var, so Kotlin cannot smart-cast it after the null check; hence
            // the !!.
            if (titleTextColor != null) textTitle.setTextColor(titleTextColor!!)
            textTitle.setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
            textSubtitle.setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
            if (subtitleTextColor != null) textSubtitle.setTextColor(subtitleTextColor!!)
            // Background and spinner start hidden on every bind; only the icon branch shows the
            // background again, and only the thumbnail branch shows the spinner.
            imageThumbBg.visible(false)
            // A thumbnail load still running for the row this view showed before is cancelled, with
            // its spinner, so it cannot set its bitmap here.
            GlideApp.with(appContext).clear(imageThumb.tag as? Target<*>)
            progressBar.visible(false)

            // A non-blank URL wins over icon, even when both are set; a blank URL such as "  "
            // falls through to the icon branch.
            if (thumbnailUrl != null && !thumbnailUrl!!.isBlank()) {
                progressBar.run {
                    indeterminateDrawable.setColorFilter(ContextCompat.getColor(view.context, R.color.primaryEtColor), PorterDuff.Mode.SRC_IN)
                    visibility = View.VISIBLE
                }

                val imgMarginTopBottom = appContext.resources.getDimension(R.dimen.list_item_thumbnail_vertical_margin).toInt()
                val imgMarginLeft = appContext.resources.getDimension(R.dimen.list_item_thumbnail_left_margin).toInt()
                imageThumb.run {
                    layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        // Arguments are left, top, right, bottom, so the right margin reuses the
                        // vertical value.
                        setMargins(imgMarginLeft, imgMarginTopBottom, imgMarginTopBottom, imgMarginTopBottom)
                    }
                }
                // Placeholder URLs show a bundled drawable with no network request, so the spinner
                // shown above is hidden at once.
                if (thumbnailUrl!!.startsWith("placeholder://")) {
                    val type = thumbnailUrl!!.substring("placeholder://".length)
                    imageThumb.setImageResource(R.drawable.placeholder)
                    progressBar.visible(false)
                }
                else {
                    imageThumb.setImageDrawable(null)

                    // Model resolved for Glide; when none is found the raw URL is loaded instead
                    val url = PreparatorUtils.getImageToLoadByGlide(thumbnailUrl)

                    if (url != null) {
                        // The bitmap is cached on disk but not in memory, so repeated binds read
                        // it from disk rather than from memory; the target asks for 65dp width and
                        // the original height.
                        GlideApp.with(appContext).asBitmap().load(url).apply {
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            skipMemoryCache(true)
                            placeholder(BaseR.drawable.placeholder)
                            error(BaseR.drawable.placeholder)
                            listener(defaultListenerBitmap(progressBar))
                            // into returns the target, kept in the tag so the clear near the top
                            // of the next bind can cancel it.
                            imageThumb.tag = into(object : SimpleTarget<Bitmap>(65.dp, Target.SIZE_ORIGINAL) {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    imageThumb.setImageBitmap(resource)
                                }
                            })
                        }
                    }
                    else {
                        // Same request as above, built from the raw thumbnailUrl string.
                        GlideApp.with(appContext).asBitmap().load(thumbnailUrl!!).apply {
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            skipMemoryCache(true)
                            placeholder(BaseR.drawable.placeholder)
                            error(BaseR.drawable.placeholder)
                            listener(defaultListenerBitmap(progressBar))
                            imageThumb.tag = into(object : SimpleTarget<Bitmap>(65.dp, Target.SIZE_ORIGINAL) {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    imageThumb.setImageBitmap(resource)
                                }
                            })
                        }
                    }

                    imageThumb.setPadding(listOf(0))
                }
            }
            else if (icon != null) {
                val paddigBetweenViewsIconPx = appContext.dimen(R.dimen.list_item_padding_text_icon)
                textTitle.setPadding(paddigBetweenViewsIconPx, 0, paddigBetweenViewsIconPx, 0)
                textSubtitle.setPadding(paddigBetweenViewsIconPx, 0, paddigBetweenViewsIconPx, 0)

                val imgMarginTopBottom = appContext.resources.getDimension(R.dimen.list_item_icon_vertical_margin).toInt()
                val imgMarginLeft = appContext.resources.getDimension(R.dimen.list_item_icon_left_margin).toInt()
                imageThumb.run {
                    layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        setMargins(imgMarginLeft, imgMarginTopBottom, imgMarginTopBottom, imgMarginTopBottom)
                    }
                }
                imageThumbBg.visible(true)
                // When c.iconBackgroundIconUrl is set, its Icon drawable sits behind the icon;
                // otherwise the background is cleared so a recycled view shows none from an
                // earlier row.
                if (c.iconBackgroundIconUrl != null) {

                    imageThumbBg.setPadding(c.iconBackgroundInset)
                    imageThumbBg.setImageDrawable(Icon(c.iconBackgroundIconUrl).drawable)
                }
                else
                    imageThumbBg.setImageDrawable(null)

                imageThumb.setPadding(c.iconInset)
                imageThumb.setImageDrawable(icon!!.drawable)
            }
            else {
                // Neither: no image, and the layout's margins instead of an earlier row's.
                imageThumb.setImageDrawable(null)
                imageThumb.layoutParams = (imageThumb.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    setMargins(appContext.resources.getDimension(R.dimen.list_item_icon_left_margin).toInt(), 0, 0, 0)
                }
            }

            // This runs after the branches, so hiding overrides whatever they made visible.
            if (hideLeftIcon) {
                imageThumb.visible(false)
                imageThumbBg.visible(false)
                // A hidden image gives the row a fixed 65dp height; imageThumbBg is not shown
                // again in the else branch, so it keeps what the branches above set.
                container.layoutParams.height = 65.dp
            }
            else {
                // Undoes what hiding did on an earlier bind of this view.
                imageThumb.visible(true)
                container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            imgArrow.visible(!hideArrowIconIcon)

            // Only an empty string hides the subtitle; a string of spaces still shows.
            if (subtitleText.isNotEmpty()) {
                textSubtitle.visible(true)
                textSubtitle.text = subtitleText
            }
            else
                textSubtitle.visible(false)
         container.run {

             }
        }
    }

    // Hides the progress bar once the bitmap has loaded or failed
    private fun defaultListenerBitmap(progressBar: View?) = object : RequestListener<Bitmap> {
        // Returning false lets Glide go on to notify the target, so the error drawable still
        // appears on failure.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            progressBar?.visible(false)
            return false
        }

        // Returning false here passes the bitmap on to the SimpleTarget, which sets it on
        // imageThumb.
        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            progressBar?.visible(false)
            return false
        }
    }

}
