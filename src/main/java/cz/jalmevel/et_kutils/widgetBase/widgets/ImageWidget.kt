/*
 * Binds an image row with an optional caption. Bind sizes the photo from pixel fields and loads
 * either a drawable resource through GlideUtils or the url through GlideApp with a placeholder. It
 * shows a styled subtitle only for non-empty text and makes the content layout clickable only when
 * onClickListener is set. Fields are read only inside bind, so changes show on the next bind, and
 * subclasses can override heightPx, widthPx and scaleType.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.GlideApp
import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

open class ImageWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_image

    var url: String = ""

    /**
     * Both are pixels written straight into the photo's layout params, so the default height is
     * 200 pixels at any density and the width fills the parent.
     */
    open var heightPx = 200
    open var widthPx = ViewGroup.LayoutParams.MATCH_PARENT

    var maxWidthPx : Int? = null

    var drawableRes : Int? = null
    var typeface : Typeface? = null
    var text: String = ""

    var textAligment = Gravity.CENTER
    var gravity = Gravity.LEFT
    var textAllCaps = false
    /**
     * The subtitle applies this with COMPLEX_UNIT_PX, so the value must already be in pixels.
     */
    var textSizePx = 18f.getDp()
    var textColorRes = R.color.white
    /**
     * This is resolved with getETDrawable rather than as a color and set as the subtitle's
     * background.
     */
    var textBackgroundColorRes = R.color.colorAccent
    var maxPixelRatio : Int? = null
    var backgroundColorRes : Int? = null
    open var scaleType : ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    var linkColor = R.color.white

    override fun bind(holder: DynamicViewHolder) {

        holder.itemView.apply {
            findViewById<ImageView>(R.id.photo).apply {
                scaleType = this@ImageWidget.scaleType
                // The existing layout params are edited on every bind, so a reused view takes this
                // widget's size rather than the previous one's.
                layoutParams.height = heightPx
                layoutParams.width = widthPx
                maxWidthPx?.let {
                    setMaxWidth(it)
                }
            }

            // This applies to the whole item view, and null leaves its current background.
            backgroundColorRes?.let {
                setBackgroundColor(etColor(it))
            }


            // A non-null drawableRes wins and url is then ignored; only this branch hands the
            // progress bar to GlideUtils.
            if (drawableRes != null) {
                GlideUtils.load(
                        drawableRes!!,
                        findViewById(R.id.photo),
                        findViewById(R.id.photoProgressBar),
                        holder.itemView.context.applicationContext,
                        true
                )
            }
            else {
                GlideApp.with(getAppContext())
                        .load(url)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .fallback(R.drawable.placeholder)
                        .into(findViewById<ImageView>(R.id.photo))
                // The url branch never gives the progress bar to Glide, so it is hidden right
                // away.
                findViewById<ProgressBar>(R.id.photoProgressBar).visible(false)
            }

            if (text.isNotEmpty()) {
                findViewById<TextView>(R.id.subtitleTextView).apply {
                    visibility = View.VISIBLE
                    text = this@ImageWidget.text
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                    gravity = textAligment
                    setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes))
                    background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)
                }
            }
            else {
                // GONE rather than INVISIBLE, so an empty caption takes no space.
                findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
            }

            // The clickable flag and the listener are set together in both branches, so a reused
            // layout never keeps a previous widget's listener.
            if (onClickListener != null) {
                findViewById<LinearLayout>(R.id.contentLinearLayout).apply {
                    isClickable = true
                    setOnClickListener(onClickListener)
                }
            }
            else {
                findViewById<LinearLayout>(R.id.contentLinearLayout).apply {
                    isClickable = false
                    setOnClickListener(null)
                }
            }
        }

    }
}
