/*
 * View-side helpers: tinted compound drawables, custom tabs, HTML text with clickable links, and a
 * connectivity check. In the link path, linkifyTextViewEmails wraps every link in a LinkSpan. When
 * the caller does not handle a click, LinkSpan falls back to ChromeTabUtils.launch with the
 * activity that findActivity unwraps.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import cz.jalmevel.et_kutils.html.HtmlExtended
import timber.log.Timber

object VectorUtils {

    /**
     * Left and right compound drawables, each tinted when its colour is given. A colour may be a
     * colour resource or a colour value.
     */
    fun setCompoundDrawablesWithIntrinsicBounds(
        context: Context,
        textView: TextView,
        drawableLeft: Int?,
        drawableLeftColor: Int?,
        drawableRight: Int?,
        drawableRightColor: Int?
    ) {
        // The top and bottom drawables are always cleared, and a null resource clears its side
        // too.
        textView.setCompoundDrawablesWithIntrinsicBounds(
            drawableLeft?.let { getETDrawable(context, it, drawableLeftColor?.let { c -> resolveColor(context, c) }) },
            null,
            drawableRight?.let { getETDrawable(context, it, drawableRightColor?.let { c -> resolveColor(context, c) }) },
            null
        )
    }

    fun setCompoundDrawablesWithIntrinsicBoundsRight(context: Context, textView: TextView, @DrawableRes drawable: Int, @ColorRes color: Int) {
        // Unlike the method above, color here must be a colour resource; it is not passed through
        // resolveColor.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getETDrawable(context, drawable, getETColor(context, color)), null)
    }

    private fun resolveColor(context: Context, color: Int): Int =
        try {
            // A plain colour value is normally no resource id, so the lookup throws and the value
            // is returned as is. Any int that does name a colour resource is resolved as that
            // resource.
            if (context.resources.getResourceTypeName(color) == "color") ContextCompat.getColor(context, color) else color
        } catch (e: Resources.NotFoundException) {
            color
        }
}

object ChromeTabUtils {

    /** Opens [url] in a custom tab with the toolbar in [toolbarColor]. */
    fun launch(url: String, @ColorInt toolbarColor: Int, activity: Activity? = null) {
        val tabIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
            .build()
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. An
        // activity caller keeps the tab in its own task.
        val context: Context = activity ?: appContext.also { tabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        try {
            // When no app can open the URL, the failure is only logged and the caller gets no
            // signal.
            tabIntent.launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No browser for %s", url)
        }
    }
}

object TextWidgetUtils {

    /**
     * Shows the HTML [text] with its links plus links for the e-mail and web addresses written in it.
     * A tap on a link goes to [onLinkClick]; when it is missing or returns false, web links open in a
     * custom tab coloured [toolbarColor] and other links (mailto:, tel:) in their app.
     */
    fun linkifyTextViewEmails(
        textView: TextView,
        text: String,
        toolbarColor: Int,
        onLinkClick: ((url: String, toolbarColor: Int) -> Boolean)?
    ) {
        val spannable = SpannableStringBuilder(HtmlExtended.fromHtml(text))
        // The HTML links and their ranges are recorded first, because Linkify.addLinks drops
        // existing URLSpans when it adds its own.
        val htmlLinks = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            .map { Triple(it.url, spannable.getSpanStart(it), spannable.getSpanEnd(it)) }
        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES or Linkify.WEB_URLS)
        // Inside each recorded range, any autolinked span is removed and the HTML link is put
        // back, so the HTML href wins over a detected address.
        htmlLinks.forEach { (url, start, end) ->
            spannable.getSpans(start, end, URLSpan::class.java).forEach { spannable.removeSpan(it) }
            spannable.setSpan(URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Every URLSpan, from the HTML or from Linkify, is swapped for a LinkSpan over the same
        // range so clicks pass through onLinkClick.
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            spannable.setSpan(LinkSpan(span.url, toolbarColor, onLinkClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        textView.linksClickable = true
        // Span clicks only reach onClick with LinkMovementMethod set on the view.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private class LinkSpan(
        url: String,
        private val toolbarColor: Int,
        private val onLinkClick: ((url: String, toolbarColor: Int) -> Boolean)?
    ) : URLSpan(url) {
        override fun onClick(widget: View) {
            // A callback that returns true consumes the click; a null callback or false falls
            // through.
            if (onLinkClick?.invoke(url, toolbarColor) == true) return
            // The "http" prefix also covers https. Other schemes go to URLSpan's default handling,
            // which sends an ACTION_VIEW intent.
            if (url.startsWith("http")) ChromeTabUtils.launch(url, toolbarColor, widget.context.findActivity())
            else super.onClick(widget)
        }
    }
}

/**
 * Walks the ContextWrapper chain (for example a themed wrapper) down to an activity. A null result
 * makes launch use appContext with a new task.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isOnline(): Boolean {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, meaning no default network, counts as offline.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
