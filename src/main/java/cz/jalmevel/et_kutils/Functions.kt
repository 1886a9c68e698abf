package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

// Top-level forms of helpers whose extension forms (same JVM signatures) live in Extensions.kt.

fun getAppContext(): Context = appContext

/** dp -> px */
fun getDp(dp: Float): Float = dp * appContext.resources.displayMetrics.density

/** dp -> px, rounded */
fun getDp(dp: Int): Int = (dp * appContext.resources.displayMetrics.density).roundToInt()

fun getETColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)

/** The drawable, tinted with [tintColor] (a colour value) when given. */
fun getETDrawable(context: Context, @DrawableRes res: Int, tintColor: Int? = null): Drawable? {
    val drawable = AppCompatResources.getDrawable(context, res) ?: return null
    if (tintColor == null) return drawable
    return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, tintColor) }
}

/** A colour resource resolved with the application context; [any] only says who asks. */
@Suppress("UNUSED_PARAMETER")
fun etColor(any: Any?, @ColorRes res: Int): Int = getETColor(appContext, res)

/** The colour value of a colour resource. */
fun EtColorRes(@ColorRes res: Int): Int = getETColor(appContext, res)

fun visible(view: View, show: Boolean) {
    view.visibility = if (show) View.VISIBLE else View.GONE
}

/** Runs [block] when both values are non-null. */
inline fun <A, B, R> lets(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/** Runs [block] when all four values are non-null. */
inline fun <A, B, C, D, R> lets(a: A?, b: B?, c: C?, d: D?, block: (A, B, C, D) -> R): R? =
    if (a != null && b != null && c != null && d != null) block(a, b, c, d) else null
