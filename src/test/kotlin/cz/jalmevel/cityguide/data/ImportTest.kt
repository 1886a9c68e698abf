/*
 * Starts the app through ScreenTest's start and checks what the import stored: the data version
 * the importer reports, section and item fields read back from Room via offMain after conversion,
 * and local copies of the files that the data names.
 */
package cz.jalmevel.cityguide.data

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.screens.ScreenTest
import cz.jalmevel.et_importer.util.PreparatorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest : ScreenTest() {

    @Test
    fun appStartImportsWhatTheServerServes() {
        start()
        assertEquals("2024.06-sample", DataImporter.version)

        // Values read through the registered converters: an escaped title, a number with blanks,
        // hidden="1" and a decimal comma.
        val trips = offMain { DB.sectionDao().getBrief(13) }!!
        assertEquals("Trasy & výlety", trips.title)
        assertEquals(5, trips.order)
        assertEquals(true, offMain { DB.sectionDao().getBrief(30) }!!.hidden)
        val hall = offMain { DB.itemDao().getFull(1201) }!!
        assertEquals(48.9745f, hall.latitude)
        assertEquals(listOf(1, 2, 3), hall.contacts.map { it.type }.sorted())

        // The files the data names were downloaded next to the app.
        val gpx = offMain { DB.itemDao().getFull(1301) }!!.attributes.single { it.type == AttributeType.GPX.value }
        // getLocalFilePath maps the stored path to its downloaded copy; reading that file proves
        // the download happened, and the content is checked for a gpx element.
        assertTrue(File(PreparatorUtils.getLocalFilePath(gpx.path!!.value)!!).readText().contains("<gpx"))
        // The cast to File shows that the thumbnail resolves to a file on disk.
        assertNotNull(PreparatorUtils.getImageToLoadByGlide(hall.thumbnailPath!!.value) as? File)
        assertNotNull(offMain { DB.itemDao().getFull(1101) }!!.dates.single().startDate)
    }
}
