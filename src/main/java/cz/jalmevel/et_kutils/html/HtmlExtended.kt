package cz.jalmevel.et_kutils.html

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlExtended {

    /** The HTML as styled text (legacy mode: every block element ends its paragraph). */
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
