/*
 * A small replacement for HtmlAssetsImageGetter of the html-textview library
 * (org.sufficientlysecure:html-textview), which is not served here. It is not that library.
 */
package org.sufficientlysecure.htmltextview

import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import java.io.IOException

/**
 * Loads the `<img src>` of HTML shown in [textView] from the app's assets ("img/a.png" or
 * "file:///android_asset/img/a.png"). A missing asset gives no image.
 */
class HtmlAssetsImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable? {
        val path = source?.removePrefix("file:///android_asset/")?.trimStart('/') ?: return null
        return try {
            textView.context.assets.open(path).use { input ->
                Drawable.createFromStream(input, path)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }
        } catch (e: IOException) {
            null
        }
    }
}
