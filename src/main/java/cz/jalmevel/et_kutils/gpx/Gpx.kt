/*
 * Reads a GPX document with a streaming pull parser into named tracks of points, in a single pass
 * over the parser events. The parse loop is a small state machine in local variables: the open
 * track's point list, whose non-null value means "inside a track", and the current point's
 * coordinates, elevation and open flag. A point is stored only when its end tag arrives with both
 * coordinates readable, and a track only when its end tag arrives. parseGpx opens the file, parses
 * it and closes the stream afterwards.
 */
package cz.jalmevel.et_kutils.gpx

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.InputStream

/**
 * The tracks of a GPX file (routes count as tracks too); segments of a track are joined.
 */
class Gpx(val name: String?, val tracks: List<Track>) {

    class Track(val name: String?, val points: List<TrackPoint>)

    /**
     * ele is null when the point has no ele element or its text is not a number.
     */
    data class TrackPoint(val lat: Double, val lon: Double, val ele: Double?)

    /** All points of all tracks, in file order. */
    val points: List<TrackPoint> get() = tracks.flatMap { it.points }

    companion object {
        fun parseGpx(file: File): Gpx = file.inputStream().use { parse(it) }

        fun parse(input: InputStream): Gpx {
            val parser = Xml.newPullParser()
            // With namespaces off, prefixed names such as "gpx:trkpt" arrive whole; the next step
            // strips the prefix so "gpx:trkpt" matches as "trkpt".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)

            var gpxName: String? = null
            val tracks = ArrayList<Track>()
            var trackName: String? = null
            var trackPoints: ArrayList<TrackPoint>? = null
            var lat = 0.0
            var lon = 0.0
            var ele: Double? = null
            var inPoint = false

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                val tag = parser.name?.substringAfter(':')
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> when (tag) {
                        "trk", "rte" -> {
                            trackName = null
                            trackPoints = ArrayList()
                        }
                        "trkpt", "rtept" -> {
                            // A missing or unparsable coordinate becomes NaN, and the END_TAG
                            // branch then drops the whole point.
                            lat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull() ?: Double.NaN
                            lon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull() ?: Double.NaN
                            // Reset so the elevation of the previous point is not carried over to
                            // one without an ele element.
                            ele = null
                            inPoint = true
                        }
                        "ele" -> if (inPoint) ele = parser.nextText().trim().toDoubleOrNull()
                        "name" -> when {
                            // A point's own name is read and discarded so it cannot be taken as
                            // the track or file name.
                            inPoint -> parser.nextText()
                            // Inside a track each name overwrites the last, so the last name
                            // before the track ends is kept; the first name outside any track
                            // becomes the file name.
                            trackPoints != null -> trackName = parser.nextText().trim()
                            gpxName == null -> gpxName = parser.nextText().trim()
                        }
                    }
                    XmlPullParser.END_TAG -> when (tag) {
                        "trkpt", "rtept" -> {
                            // Points outside any trk or rte have no list, so the safe call drops
                            // them.
                            if (!lat.isNaN() && !lon.isNaN()) trackPoints?.add(TrackPoint(lat, lon, ele))
                            inPoint = false
                        }
                        "trk", "rte" -> {
                            // A track with no valid points is still stored, with an empty list.
                            trackPoints?.let { tracks.add(Track(trackName, it)) }
                            trackPoints = null
                        }
                    }
                }
            }
            return Gpx(gpxName, tracks)
        }
    }
}
