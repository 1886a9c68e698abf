package cz.jalmevel.cityguide.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager of widget_container. With swipeEnabled off only the tabs switch pages; with
 * countBiggestContent a wrap-content pager takes the height of its tallest page.
 */
class ContainerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var swipeEnabled: Boolean = true
    var countBiggestContent: Boolean = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!countBiggestContent || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // The first pass creates the pages; then every page is measured at full height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val pageWidth = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val biggest = (0 until childCount).maxOfOrNull { i ->
            getChildAt(i).also { it.measure(pageWidth, unspecified) }.measuredHeight
        } ?: 0
        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(biggest + paddingTop + paddingBottom, MeasureSpec.EXACTLY))
    }
}
