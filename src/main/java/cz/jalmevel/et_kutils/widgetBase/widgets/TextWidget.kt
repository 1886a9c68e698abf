/*
 * Binds the text widget layout's HtmlTextView from plain properties, choosing on each bind between
 * HTML rendering and plain text. bindDefault sets only the text color. bind applies background,
 * gravity, size, text, spacing, font, style, link color, caps, click handling and side drawables
 * in that order. Every property is read at bind time, so a change shows up on the next bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.html.HtmlExtended
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * Will bind 'widget_text.xml' - Text View
 */
open class TextWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_text

    /**
     * Copied to a local in bind before use, because inside the TextView's apply block the bare
     * name gravity would mean the view's own property.
     */
    open var gravity: Int = Gravity.LEFT

    var text: String = ""

    var textColorRes : Int? = null

    var textSizePx: Float = getDp(14f)

    /**
     * A color int, not a resource id, applied on every bind.
     */
    var backgroundColor: Int = appContext.getETColor(R.color.transparent)

    var drawableRight: Int? = null
    var drawableLeft: Int? = null

    var drawableRightColorRes = R.color.black
    var drawableLeftColorRes = R.color.black

    var linespacingMultiplier: Float? = null

    var fontRes: Int? = null

    var typeface: Int? = null

    /**
     * A resource id, resolved with getETColor in bind; null leaves the view's link color as it
     * was.
     */
    var linkColor: Int? = null

    var textAllCaps: Boolean = false

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val v = holder.itemView

        // Falls back to Defaults.textColor when textColorRes is null, loaded as a ColorStateList.
        v.findViewById<HtmlTextView>(R.id.textView).setTextColor(
            AppCompatResources.getColorStateList(v.context.applicationContext, textColorRes ?: Defaults.textColor)
        )
    }

    /**
     * Visual binding
     */
    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView

        v.setBackgroundColor(backgroundColor)

        val visibleGravity = gravity

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            gravity = visibleGravity
        }

        // setFontFeatureSettings exists only from API 21, so older devices keep the font's default
        // figures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lining figures for digits
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                fontFeatureSettings = "lnum"
            }
        }

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        }

        // HTML is used only when a raw '<' and '>' both appear, or both escaped forms do; e.g.
        // "<b>x</b>" is parsed, while "a < b" or "5 &gt; 3" is shown as is.
        if (text.isNotEmpty() && ((text.contains("<") && text.contains(">")) || (text.contains("&lt;") && text.contains("&gt;")))) {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                // Images in the markup go through an HtmlAssetsImageGetter built on this view;
                // LinkMovementMethod makes anchors react to taps.
                setHtml(this@TextWidget.text, HtmlAssetsImageGetter(this) )
                linksClickable = true
                movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setText(this@TextWidget.text)
            }
        }

        linespacingMultiplier?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setLineSpacing(0f, it)
            }
        }

        // The font is set before the style step below, so a style such as bold is combined with
        // the loaded font.
        fontRes?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                typeface = ResourcesCompat.getFont(v.context, it)
            }
        }

        typeface?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setTypeface(this.typeface, it)
            }
        }

        linkColor?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setLinkTextColor(appContext.getETColor(it))
            }
        }

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            // Assigned on every bind, so false clears caps left from an earlier bind.
            isAllCaps = textAllCaps
        }

        // Clickability and listener are set or cleared together, so a view bound earlier does not
        // keep an old handler.
        if (onClickListener != null) {
            v.findViewById<LinearLayout>(R.id.contentLinearLayout).apply {
                isClickable = true
            }

            v.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)
        } else {
            v.findViewById<LinearLayout>(R.id.contentLinearLayout).apply {
                isClickable = false
            }

            v.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(null)
        }

        val drawableLeft = drawableLeft
        val drawableLeftColorRes = drawableLeftColorRes
        val drawableRight = drawableRight
        val drawableRightColorRes = drawableRightColorRes
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.context, v.findViewById<HtmlTextView>(R.id.textView), drawableLeft, drawableLeftColorRes, drawableRight, drawableRightColorRes)
    }

    /**
     * Parses the HTML, then runs Linkify over a copy; addLinks drops existing URLSpans when the
     * mask is nonzero, so the loop puts the parsed anchors back at their original start and end,
     * keeping both explicit and detected links.
     */
    private fun linkifyHtml(html: String, linkifyMask: Int): Spannable {
        val text = SpannableStringBuilder(HtmlExtended.fromHtml(html))
        val currentSpans = text.getSpans(0, text.length, URLSpan::class.java)
        val buffer = SpannableString(text)
        Linkify.addLinks(buffer, linkifyMask)
        for (span in currentSpans) {
            val end = text.getSpanEnd(span)
            val start = text.getSpanStart(span)
            buffer.setSpan(span, start, end, 0)
        }
        return buffer
    }


}
