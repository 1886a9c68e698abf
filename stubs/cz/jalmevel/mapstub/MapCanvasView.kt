// Stand-in for the map renderer (Mapbox), whose native code no JVM host loads. It keeps the
// markers and the route it is given, draws them as dots and lines on a plain projection of their
// bounding box, and reports a tap on a marker.
package cz.jalmevel.mapstub

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MapCanvasView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    class Marker(val id: Long, val latitude: Double, val longitude: Double, val color: Int)

    var markers: List<Marker> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    /** Route points as (latitude, longitude). */
    var route: List<Pair<Double, Double>> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var routeColor: Int = Color.BLUE

    var onMarkerClick: ((Marker) -> Unit)? = null
    var onMapClick: (() -> Unit)? = null

    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun bounds(): DoubleArray {
        val lats = markers.map { it.latitude } + route.map { it.first }
        val lngs = markers.map { it.longitude } + route.map { it.second }
        return doubleArrayOf(lats.minOrNull() ?: 0.0, lats.maxOrNull() ?: 0.0,
            lngs.minOrNull() ?: 0.0, lngs.maxOrNull() ?: 0.0)
    }

    /** Screen position of a coordinate; a single point lands in the middle. */
    private fun toScreen(latitude: Double, longitude: Double): PointF {
        val (minLat, maxLat, minLng, maxLng) = bounds()
        val pad = 32 * density
        val w = width - 2 * pad
        val h = height - 2 * pad
        val x = if (maxLng > minLng) pad + (longitude - minLng) / (maxLng - minLng) * w else width / 2.0
        val y = if (maxLat > minLat) pad + (maxLat - latitude) / (maxLat - minLat) * h else height / 2.0
        return PointF(x.toFloat(), y.toFloat())
    }

    fun markerAt(x: Float, y: Float): Marker? {
        val radius = 24 * density
        return markers.map { it to toScreen(it.latitude, it.longitude) }
            .filter { (_, p) -> Math.hypot((p.x - x).toDouble(), (p.y - y).toDouble()) <= radius }
            .minByOrNull { (_, p) -> Math.hypot((p.x - x).toDouble(), (p.y - y).toDouble()) }
            ?.first
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = routeColor
        paint.strokeWidth = 4 * density
        route.map { toScreen(it.first, it.second) }.zipWithNext { a, b ->
            canvas.drawLine(a.x, a.y, b.x, b.y, paint)
        }
        markers.forEach {
            val p = toScreen(it.latitude, it.longitude)
            paint.color = it.color
            canvas.drawCircle(p.x, p.y, 8 * density, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val marker = markerAt(event.x, event.y)
            if (marker != null) onMarkerClick?.invoke(marker) else onMapClick?.invoke()
            performClick()
        }
        return true
    }
}
