package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView

import cz.jalmevel.cityguide.R

/**
 * Once the bar is laid out, moves the label to the end of the free part of the bar (kept inside
 * the bar), then stops listening.
 */
class ParkingProgressBarLayoutListener(val view: View, val widget: ParkingProgressBarWidget) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val bar = view.findViewById<ProgressBar>(R.id.progressBar)
        val label = view.findViewById<TextView>(R.id.textView)
        bar.viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(this)
        if (bar.width == 0 || label.width == 0 || widget.max <= 0) return
        val filled = bar.width * widget.value.coerceIn(0, widget.max) / widget.max
        val maxShift = (bar.width - label.width).coerceAtLeast(0)
        label.translationX = (filled - label.width).coerceIn(0, maxShift).toFloat()
    }
}
