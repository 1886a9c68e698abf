package cz.jalmevel.et_kutils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Extension forms of the helpers; the top-level forms with the same JVM signatures are in Functions.kt.

/** dp -> px */
fun Float.getDp(): Float = getDp(this)

/** dp -> px, rounded */
fun Int.getDp(): Int = getDp(this)

fun Context.getETColor(@ColorRes res: Int): Int = getETColor(this, res)

fun Context.getETDrawable(@DrawableRes res: Int, tintColor: Int? = null): Drawable? = getETDrawable(this, res, tintColor)

/** A colour resource resolved with the application context, callable from anywhere. */
fun Any.etColor(@ColorRes res: Int): Int = getETColor(appContext, res)

fun View.etDrawable(@DrawableRes res: Int, tintColor: Int? = null): Drawable? = getETDrawable(context, res, tintColor)

/** Sets the text colour from a colour resource. */
fun TextView.color(@ColorRes res: Int) = setTextColor(getETColor(context, res))

fun View.visible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/** Runs [block] when both the receiver and [b] are non-null. */
inline fun <A, B, R> A?.lets(b: B?, block: (A, B) -> R): R? =
    if (this != null && b != null) block(this, b) else null

/** Shows the view, growing it from zero to its natural height. */
fun View.expand() {
    val parentWidth = (parent as? View)?.width ?: 0
    val widthSpec = if (parentWidth > 0) View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
    else View.MeasureSpec.UNSPECIFIED
    measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
    layoutParams.height = 0
    visibility = View.VISIBLE
    animateHeight(0, measuredHeight) {}
}

/** Shrinks the view to zero height, then hides it. */
fun View.collapse() {
    animateHeight(height, 0) { visibility = View.GONE }
}

private fun View.animateHeight(from: Int, to: Int, onEnd: () -> Unit) {
    ValueAnimator.ofInt(from, to).apply {
        duration = 200
        addUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                requestLayout()
            }
        })
    }.start()
}

/** True when this date plus [days] days is before [other]. */
fun Date.isBefore(other: Date, days: Int): Boolean = addXdays(days).before(other)

fun Date.addXdays(days: Int): Date =
    Calendar.getInstance().apply {
        time = this@addXdays
        add(Calendar.DAY_OF_YEAR, days)
    }.time

/** The date in the pattern [formatType] (see FormatterUtils), an empty string for null. */
fun Date?.toString(formatType: String): String =
    this?.let { SimpleDateFormat(formatType, Locale("cs", "CZ")).format(it) } ?: ""

/** Parses the text with the pattern [format]; null when it does not match. */
fun String.toDate(format: String): Date? =
    try {
        SimpleDateFormat(format, Locale("cs", "CZ")).parse(this)
    } catch (e: ParseException) {
        null
    }

fun String.toPlainTextRequestBody(): RequestBody = RequestBody.create(MediaType.parse("text/plain"), this)

fun Long.toPlainTextRequestBody(): RequestBody = toString().toPlainTextRequestBody()

fun String?.notBlank(): String? = if (isNullOrBlank()) null else this

fun Context.showYesNoDialog(title: String, message: String, onYes: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Ano", onYes)
        .setNegativeButton("Ne", null)
        .show()
}

fun Context.showOkCancelDialog(title: String, message: String, action: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK", action)
        .setNegativeButton("Zrušit", null)
        .show()
}

/** Observes [liveData] until its first value, which goes to [observer]. */
fun <T> LifecycleOwner.observeOnce(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this, object : Observer<T> {
        override fun onChanged(t: T) {
            liveData.removeObserver(this)
            observer(t)
        }
    })
}
