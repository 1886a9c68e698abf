/*
 * A small replacement for HtmlTextView of the html-textview library
 * (org.sufficientlysecure:html-textview), which is not served here. It is not that library: a
 * TextView that shows HTML through the platform's Html parser.
 */
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Shows [html] rendered (images through [imageGetter], none when null) with its links
     * clickable. Trailing line breaks that the parser adds after the last block are dropped.
     */
    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
        var end = spanned.length
        while (end > 0 && spanned[end - 1].isWhitespace()) end--
        text = spanned.subSequence(0, end)
        movementMethod = LinkMovementMethod.getInstance()
    }
}
