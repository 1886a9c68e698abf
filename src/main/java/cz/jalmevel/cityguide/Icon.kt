package cz.jalmevel.cityguide

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import java.io.File

/**
 * An icon given by url, tinted and drawn in its state (an opened item's icon is dimmed):
 * - `assets://name?set=x`: the drawable `icon_name_x`, else the asset `icons/name.png`;
 * - `assets://name`: the asset `icons/name.png`, else the drawable `name`, else `icon_name_<first icon set>`;
 * - a server url: the file the importer downloaded for it; a local path or `file://` url: that file.
 * Anything that cannot be loaded draws as the placeholder.
 */
class Icon(val url: String?, val tintColor: Int? = null, val state: IconStateType = IconStateType.DEFAULT) {

    constructor(url: String?, tintColor: Int, iconStateType: IconStateType) : this(url, tintColor as Int?, iconStateType)

    constructor(iconUrl: String) : this(iconUrl, null, IconStateType.DEFAULT)

    private val source: Drawable by lazy { load(url) ?: placeholder() }

    /** A new tinted copy on each read, so one icon may sit in several views. */
    val drawable: Drawable
        get() {
            val d = DrawableCompat.wrap(source.constantState?.newDrawable(appContext.resources) ?: source).mutate()
            tintColor?.let { DrawableCompat.setTint(d, it) }
            if (state == IconStateType.OPENED) d.alpha = 0x80
            return d
        }

    @JvmName("getDrawableFn")
    fun getDrawable(): Drawable = drawable

    companion object {
        private const val ASSETS = "assets://"

        private fun load(url: String?): Drawable? {
            if (url.isNullOrBlank()) return null
            if (url.startsWith(ASSETS)) {
                val uri = Uri.parse(url)
                val name = url.removePrefix(ASSETS).substringBefore('?').trim('/')
                val set = uri.getQueryParameter("set")
                return if (set != null) drawableRes("icon_${name}_$set") ?: asset("icons/$name.png")
                else asset("icons/$name.png") ?: drawableRes(name)
                    ?: c.getIconSetList().firstOrNull()?.let { drawableRes("icon_${name}_$it") }
            }
            val path = when {
                url.startsWith("file://") -> Uri.parse(url).path
                url.startsWith("/") -> url
                else -> PreparatorUtils.getLocalFilePath(url)
            } ?: return null
            return if (File(path).isFile) BitmapFactory.decodeFile(path)?.let { BitmapDrawable(appContext.resources, it) } else null
        }

        private fun asset(path: String): Drawable? = try {
            appContext.assets.open(path).use { BitmapFactory.decodeStream(it) }?.let { BitmapDrawable(appContext.resources, it) }
        } catch (e: Exception) {
            null
        }

        private fun drawableRes(name: String): Drawable? = try {
            AppCompatResources.getDrawable(appContext, R.drawable::class.java.getField(name).getInt(null))
        } catch (e: Exception) {
            null
        }

        private fun placeholder(): Drawable = drawableRes("placeholder")
            ?: GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setSize(getDp(24), getDp(24))
            }
    }
}
