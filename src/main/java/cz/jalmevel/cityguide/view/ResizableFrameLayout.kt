/*
 * A FrameLayout whose height the user changes by dragging vertically, kept between minHeightPx and
 * maxHeightPx. It starts at the minimum height when attached. A down event records the touch point
 * and the current height, and each move sets the height to that start height plus the upward
 * distance.
 */
package cz.jalmevel.cityguide.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import cz.jalmevel.et_kutils.getDp

class ResizableFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    var maxHeightPx = getDp(500)

    var minHeightPx = getDp(200)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Assumes layout params are already set by the time the view is attached.
        layoutParams.height = minHeightPx
    }

    private var offset: Point? = null
    private var dragablePoint: Point? = Point().apply { x = 0; y = 0 }

    private val startPoint: Point = Point()

    private var startHeight: Int = minHeightPx

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            startPoint.x = event.x.toInt()
            startPoint.y = event.y.toInt()
            // Saving the height here makes each move relative to the drag start, not to the
            // previous move.
            startHeight = height

        } else if (event?.actionMasked == MotionEvent.ACTION_UP) {

        } else if (event?.actionMasked == MotionEvent.ACTION_MOVE) {
            // Dragging upwards makes the layout taller, within its min and max height
            val yDiff = startPoint.y - event.y.toInt()
            // Starting at 300 px, a finger 50 px higher gives 350. A finger 200 px lower gives
            // 100, which is raised to minHeightPx when that is larger.
            layoutParams.height = (startHeight + yDiff).coerceIn(minHeightPx, maxHeightPx)

            // Reassigning the same params goes through the setter, so the view lays itself out
            // again with the new height.
            layoutParams = layoutParams
        }

        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true
    }

}
