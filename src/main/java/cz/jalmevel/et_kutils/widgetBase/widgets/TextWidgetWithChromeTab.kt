/*
 * Renders the text widget layout, but sends HTML-like text through
 * TextWidgetUtils.linkifyTextViewEmails together with a toolbar color and an optional link
 * callback. bindDefault sets only the text color. bind applies background, gravity, size, text,
 * spacing, style, font, link color, caps, click handling and side drawables in that order.
 * Background and link color are applied only when set, so for those a view keeps its earlier
 * values when they are null.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.TextWidgetUtils
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.html.HtmlExtended
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * Will bind 'widget_text.xml' - Text View
 */
open class TextWidgetWithChromeTab : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_text

    open var gravity: Int = Gravity.LEFT

    var text: String = ""

    /**
     * A resource id resolved with getETColor; null leaves the view's current background untouched.
     */
    var backgroundColorRes: Int? = null

    var textColorRes : Int? = null

    var textSizePx: Float = getDp(14f)

    /**
     * When true, any non-empty text takes the HTML path even without markup.
     */
    open var forceHtml: Boolean = false

    /**
     * A color int, not a resource id; read only on the HTML path.
     */
    var toolbarColor: Int = Color.WHITE

    var drawableRight: Int? = null
    var drawableLeft: Int? = null

    var drawableRightColorRes = R.color.black
    var drawableLeftColorRes = R.color.black

    var linespacingMultiplier: Float? = null

    var typeface: Int? = null

    var fontRes: Int? = null

    /**
     * Used directly as a color int, unlike the resource id TextWidget takes.
     */
    var linkColor: Int? = null

    var textAllCaps: Boolean = false

    /**
     * Handed with toolbarColor to TextWidgetUtils on the HTML path only; plain text never reaches
     * it.
     */
    var onLinkClick: ((url: String, toolbarColor: Int) -> Boolean)? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val v = holder.itemView

        v.findViewById<HtmlTextView>(R.id.textView).setTextColor(
            AppCompatResources.getColorStateList(v.context.applicationContext, textColorRes ?: Defaults.textColor)
        )
    }

    /**
     * Visual binding
     */
    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView

        backgroundColorRes?.let {
            v.setBackgroundColor(appContext.getETColor(it))
        }

        // Captured first, because inside the view's apply block gravity names the TextView's own
        // property.
        val visibleGravity = gravity

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            gravity = visibleGravity
        }

        // Needed because setFontFeatureSettings exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lining figures for digits
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                fontFeatureSettings = "lnum"
            }
        }

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            // COMPLEX_UNIT_PX applies textSizePx as raw pixels with no further scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        }

        val forceHtml = forceHtml

        // The HTML path is taken when forceHtml is set, when both brackets appear raw or escaped,
        // or when "&nbsp;" appears alone, e.g. "a&nbsp;b". Empty text is always set as plain text.
        // toolbarColor and onLinkClick are handed on for link handling.
        if (text.isNotEmpty() && (forceHtml || (text.contains("<") && text.contains(">")) || (text.contains("&lt;") && text.contains("&gt;")) || text.contains("&nbsp;"))) {
            TextWidgetUtils.linkifyTextViewEmails(v.findViewById<HtmlTextView>(R.id.textView), text, toolbarColor, onLinkClick)
        } else {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setText(this@TextWidgetWithChromeTab.text)
            }
        }

        linespacingMultiplier?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setLineSpacing(0f, it)
            }
        }

        typeface?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                // Combines the style int with the typeface the view holds at this point.
                setTypeface(this.typeface, it)
            }
        }

        // Runs after the style step, so the loaded font becomes the view's typeface in place of
        // the one that step produced.
        fontRes?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                typeface = ResourcesCompat.getFont(v.context, it)
            }
        }

        linkColor?.let {
            v.findViewById<HtmlTextView>(R.id.textView).apply {
                setLinkTextColor(it)
            }
        }

        v.findViewById<HtmlTextView>(R.id.textView).apply {
            // Set on every bind, so false resets caps from an earlier bind.
            isAllCaps = textAllCaps
        }

        // The listener and clickability change together, so a view bound earlier with a handler
        // loses it when none is set.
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
     * Builds a Spannable from parsed HTML and adds auto-detected links for the mask; since Linkify
     * removes existing URLSpans when the mask is nonzero, the anchors captured before linkifying
     * are attached again at their old positions.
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
