/*
 * Renders an image block, optionally captioned, into the holder view inflated from
 * widget_block_image. Its settings sit in mutable fields that are set before binding. bind reads
 * them in a fixed order: it sets the photo's scale type and size, loads the image through
 * GlideUtils from a drawable resource or a URL, applies an optional root background and the
 * caption text and styling, then sets up the click listener on the content layout. Each bind
 * rewrites the photo size, caption visibility and click state, so a holder bound earlier takes on
 * this widget's settings for those parts.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable

class BlockImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var url: String = ""
    var heightPx: Int = 0
    var widthPx: Int = 0
    /**
     * A width:height pair. When set, the photo's height follows its width through a
     * ConstraintLayout dimension ratio, so (16, 9) becomes "16:9".
     */
    var aspectRatioWH: Pair<Int, Int>? = null
    var maxWidthPx : Int? = null
    var text: String = ""
    var textAligment: Int = Gravity.CENTER
    var gravity: Int = Gravity.LEFT
    /**
     * Already in pixels, converted from 18 dp here. bind passes it with COMPLEX_UNIT_PX so it is
     * not scaled a second time.
     */
    var textSizePx: Float = 18f.dp
    var textColorRes: Int = R.color.white
    var textBackgroundColorRes: Int = R.color.colorAccent
    var typeface: Typeface? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    var linkColor: Int = R.color.white
    var drawableRes: Int? = null
    var textAllCaps = false
    var maxPixelRatio: Int? = null

    var lastWidget: BlockImageWidget? = null
    var lastHolder: DynamicViewHolder? = null

    var backgroundColorRes: Int? = null

    override val viewLayoutId: Int get() =
        R.layout.widget_block_image

    override fun bind(holder: DynamicViewHolder) {
        val rootView = holder.itemView
        rootView.findViewById<ImageView>(R.id.photo).scaleType = this.scaleType
        aspectRatioWH?.let {
            rootView.findViewById<ImageView>(R.id.photo).apply {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    matchConstraintMaxWidth = it.first
                    dimensionRatio = "${it.first}:${it.second}"
                }
            }
        }?: run {
            // Without a ratio the photo fills the available width and takes its height from the
            // loaded image.
            rootView.findViewById<ImageView>(R.id.photo).layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            rootView.findViewById<ImageView>(R.id.photo).layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        // A drawable resource takes precedence, and url is only read when drawableRes is null.
        if (drawableRes != null){
            GlideUtils.load(drawableRes!!, rootView.findViewById(R.id.photo), rootView.findViewById(R.id.photoProgressBar), holder.itemView.context.applicationContext, centerCrop = false)
        }else {
            GlideUtils.loadImageToView(
                url,
                rootView.findViewById(R.id.photo),
                rootView.findViewById<ProgressBar>(R.id.photoProgressBar),
                null,
                { }
            )
        }
        backgroundColorRes?.let { rootView.setBackgroundColor(rootView.etColor(it)) }

        // Empty text hides the caption entirely. Its size, alignment, colour and background are
        // set only when it is shown.
        if (text.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.subtitleTextView).text = text
            rootView.findViewById<TextView>(R.id.subtitleTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            rootView.findViewById<TextView>(R.id.subtitleTextView).gravity = textAligment
            rootView.findViewById<TextView>(R.id.subtitleTextView).setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes))
            rootView.findViewById<TextView>(R.id.subtitleTextView).background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)

        } else {
            rootView.findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
        }

        // onClickListener comes from the base class. A null listener also clears clickability and
        // any handler set by an earlier bind, so an old handler does not stay attached.
        if (onClickListener != null){
            rootView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
            rootView.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)
        } else {
            rootView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
            rootView.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(null)

        }
    }
}
