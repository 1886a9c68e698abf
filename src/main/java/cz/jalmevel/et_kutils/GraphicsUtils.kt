/*
 * Stateless colour, drawable, display and bitmap helpers. Only pxToDp reads the global appContext,
 * so it needs that to be set first.
 */
package cz.jalmevel.et_kutils

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import androidx.annotation.ColorInt

object ColorsUtils {

    /** The colour made darker by [amount] percent of its brightness. */
    fun darken(color: Int, amount: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only the brightness (V) is scaled, by (100 - amount) / 100: V 0.8 with amount 25 becomes
        // 0.6. A negative amount brightens, and the clamp keeps V within 0..1. Alpha is passed
        // back separately, so it is kept.
        hsv[2] = (hsv[2] * (100 - amount) / 100f).coerceIn(0f, 1f)
        return Color.HSVToColor(Color.alpha(color), hsv)
    }
}

object DrawableUtils {

    /** [content] with a ripple of [rippleColor] on touch. */
    fun getRippleDrawable(@ColorInt rippleColor: Int, content: Drawable): Drawable =
        RippleDrawable(ColorStateList.valueOf(rippleColor), content, null)
}

object DisplayUtils {

    fun pxToDp(px: Int): Float = px / appContext.resources.displayMetrics.density
}

object BitmapUtils {

    /** The bitmap with a soft dark shadow [shadowPx] wide around its opaque pixels. */
    fun doShadow(bitmap: Bitmap, shadowPx: Int): Bitmap {
        // The canvas grows by shadowPx on every side to leave room for the blur. A 100x50 bitmap
        // with shadowPx 10 gives 120x70.
        val result = Bitmap.createBitmap(bitmap.width + 2 * shadowPx, bitmap.height + 2 * shadowPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        if (shadowPx > 0) {
            val offset = IntArray(2)
            // The blurred mask is larger than the source, and offset receives its (negative)
            // position relative to the source. Adding shadowPx places the mask around the bitmap
            // drawn below.
            val alpha = bitmap.extractAlpha(Paint().apply { maskFilter = BlurMaskFilter(shadowPx.toFloat(), BlurMaskFilter.Blur.NORMAL) }, offset)
            val shadowPaint = Paint().apply { color = Color.argb(110, 0, 0, 0) }
            canvas.drawBitmap(alpha, (shadowPx + offset[0]).toFloat(), (shadowPx + offset[1]).toFloat(), shadowPaint)
        }
        // The original is drawn last, over its shadow. With shadowPx 0 the result is a plain copy
        // with no shadow.
        canvas.drawBitmap(bitmap, shadowPx.toFloat(), shadowPx.toFloat(), null)
        return result
    }
}
