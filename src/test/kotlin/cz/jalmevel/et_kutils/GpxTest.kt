/*
 * Checks that Gpx.parseGpx reads a GPX 1.1 file: the metadata name, the tracks with their names,
 * and the track points with optional elevation. The input includes a non-numeric elevation and a
 * point without latitude, to pin down what is kept or dropped.
 */
package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.gpx.Gpx
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = KutilsTestApp::class)
class GpxTest {

    @Test
    fun tracksAndRoutesAreRead() {
        val file = File.createTempFile("track", ".gpx").apply {
            writeText(
                """<?xml version="1.0" encoding="UTF-8"?>
                <gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1">
                  <metadata><name>Okruh</name></metadata>
                  <trk><name>Centrum</name>
                    <trkseg><trkpt lat="48.97" lon="14.47"><ele>390.5</ele><name>start</name></trkpt>
                            <trkpt lat="48.98" lon="14.48"/></trkseg>
                    <trkseg><trkpt lat="48.99" lon="14.49"><ele>x</ele></trkpt><trkpt lon="14.5"/></trkseg>
                  </trk>
                  <rte><rtept lat="49.0" lon="14.5"/></rte>
                </gpx>"""
            )
        }
        val gpx = Gpx.parseGpx(file)
        assertEquals("Okruh", gpx.name)
        // Both trkseg elements belong to one track; the second, unnamed entry can only come from
        // the rte element.
        assertEquals(listOf("Centrum", null), gpx.tracks.map { it.name })
        // Points of both segments form one list, the "x" elevation becomes null and the point
        // without lat is left out.
        assertEquals(
            listOf(Gpx.TrackPoint(48.97, 14.47, 390.5), Gpx.TrackPoint(48.98, 14.48, null), Gpx.TrackPoint(48.99, 14.49, null)),
            gpx.tracks[0].points
        )
        // Four is the three kept track points plus the one route point.
        assertEquals(4, gpx.points.size)
        file.delete()
    }
}
