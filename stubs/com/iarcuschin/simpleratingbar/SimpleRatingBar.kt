/*
 * A small replacement for the SimpleRatingBar view (com.iarcuschin:simpleratingbar), which is not
 * served here. It is not that library: only what this project uses, a row of stars filled up to
 * the rating.
 */
package com.iarcuschin.simpleratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class SimpleRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnRatingBarChangeListener {
        fun onRatingChanged(simpleRatingBar: SimpleRatingBar?, rating: Float, fromUser: Boolean)
    }

    private val numStars = 5
    private var listener: OnRatingBarChangeListener? = null

    private val density = resources.displayMetrics.density
    private val defaultStarSize = 24 * density
    private val starGap = 4 * density
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xFF, 0xB3, 0x00) }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xDD, 0xDD, 0xDD) }
    private val starPath = Path()

    /**
     * Stars filled, from 0 to the number of stars (a part star is filled in part). Setting it in
     * code does not call the listener, so a recycled view never reports the value of its next
     * holder to the listener of the previous one.
     */
    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, numStars.toFloat())
            invalidate()
        }

    /** The same as assigning [rating] (callers use both forms). */
    @JvmName("setRatingValue")
    fun setRating(rating: Float) {
        this.rating = rating
    }

    /** The listener hears ratings set by a tap (fromUser is then true). */
    fun setOnRatingBarChangeListener(listener: OnRatingBarChangeListener?) {
        this.listener = listener
    }

    private fun starSize(): Float {
        val w = width - paddingLeft - paddingRight - starGap * (numStars - 1)
        val h = (height - paddingTop - paddingBottom).toFloat()
        return min(w / numStars, h).coerceAtLeast(0f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = paddingLeft + paddingRight + numStars * defaultStarSize + (numStars - 1) * starGap
        val h = paddingTop + paddingBottom + defaultStarSize
        setMeasuredDimension(
            resolveSize(w.toInt(), widthMeasureSpec),
            resolveSize(h.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = starSize()
        if (size <= 0f) return
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        for (i in 0 until numStars) {
            val left = paddingLeft + i * (size + starGap)
            setStarPath(left, top, size)
            canvas.drawPath(starPath, emptyPaint)
            // The filled part of this star, 0..1.
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, top, left + size * fill, top + size)
                canvas.drawPath(starPath, filledPaint)
                canvas.restore()
            }
        }
    }

    /** A five-pointed star inside the square at (left, top) with side [size]. */
    private fun setStarPath(left: Float, top: Float, size: Float) {
        val cx = left + size / 2
        val cy = top + size / 2
        val outer = size / 2
        val inner = outer * 0.4f
        starPath.reset()
        for (p in 0 until 10) {
            val r = if (p % 2 == 0) outer else inner
            val angle = Math.toRadians(-90.0 + p * 36.0)
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (p == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    /** A tap (or drag) sets the rating to the whole star under the finger, at least 1. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val step = starSize() + starGap
                val star = if (step > 0f) ((event.x - paddingLeft) / step).toInt() + 1 else 1
                val newRating = star.coerceIn(1, numStars).toFloat()
                if (newRating != rating) {
                    rating = newRating
                    listener?.onRatingChanged(this, rating, true)
                }
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        return true
    }
}
