/*
 * Shows one list item made of an image and an optional caption beneath it, with an optional click
 * handler on the whole item. Callers set the public properties before the item is bound, and bind
 * applies them to the inflated views in one pass. The image comes from a drawable resource through
 * GlideUtils, or from a URL through Glide with a circle crop. Caption visibility and click state
 * are set again on every bind, so a recycled view does not keep them from an earlier item.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_circle_image.view.*

class CircleImageWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    // Caption text color, applied only when text is non-empty.
    @ColorRes
    var textColorRes: Int = R.color.white

    // Resolved with getETDrawable and set as the caption background, so it is used as a drawable
    // resource even though the default is a color resource.
    @DrawableRes
    var textBackgroundColorRes: Int = R.color.colorAccent

    // When non-null it takes precedence and url is not loaded at all.
    var drawableRes: Int? = null

    // Written into the image view's existing layout params as pixels; widthPx may also hold
    // MATCH_PARENT.
    var heightPx = 200
    var widthPx = ViewGroup.LayoutParams.MATCH_PARENT
    var url = ""
    var text = ""
    // Applied with COMPLEX_UNIT_PX, so it is raw pixels; the default converts 18 dp through getDp.
    var textSizePx: Float = getDp(18f)
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    var textAligment: Int = Gravity.CENTER
    var typeface: Typeface? = null
    var gravity: Int = Gravity.LEFT
    var textAllCaps = false


    override val viewLayoutId: Int
        get() = R.layout.widget_circle_image

    @ColorRes
    var linkColor: Int =
        R.color.white

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) =
        with(holder.itemView) {
            photo.scaleType = scaleType
            photo.layoutParams.height = heightPx
            photo.layoutParams.width = widthPx

            if(drawableRes != null){
                // The !! is needed because drawableRes is a mutable property, so Kotlin cannot
                // smart-cast it after the null check.
                GlideUtils.load(drawableRes!!, photo, photoProgressBar, holder.itemView.context.applicationContext, true)
            } else{
                // URL path: the placeholder shows while loading and on error, and the loaded
                // bitmap is cropped to a circle.
                GlideApp.with(getAppContext())
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .circleCrop()
                    .fallback(R.drawable.placeholder)
                    .into(photo)

                // On this path the progress bar is hidden straight away rather than when the load
                // finishes.
                visible(photoProgressBar, false)
            }

            // The qualified reference reads the widget's own text, not a member of the item view
            // that with() made the receiver.
            if(this@CircleImageWidget.text.isNotEmpty()){
                subtitleTextView.visibility = View.VISIBLE
                subtitleTextView.text = this@CircleImageWidget.text
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                subtitleTextView.gravity = textAligment
                subtitleTextView.setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes));
                subtitleTextView.background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)

            } else{
                // GONE also removes the caption's space from the layout.
                subtitleTextView.visibility = View.GONE
            }

            //region set click listener to whole item
            if (onClickListener != null) {
                contentLinearLayout.isClickable = true
                contentLinearLayout.setOnClickListener(onClickListener)
            } else {
                contentLinearLayout.isClickable = false
                // Clearing both the clickable flag and the listener stops a recycled item that was
                // clickable before from still reacting.
                contentLinearLayout.setOnClickListener(null)
            }
            //endregion
        }
}
