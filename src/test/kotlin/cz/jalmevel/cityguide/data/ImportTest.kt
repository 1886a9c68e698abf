package cz.jalmevel.cityguide.data

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.et_importer.util.PreparatorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.ensureStarted()
        }
    }

    @Test
    fun importStoresWhatTheServerServes() {
        assertTrue(DataImporter.importNow())
        assertEquals("2024.06-sample", DataImporter.version)

        val tiles = offMain { DB.sectionDao().getTopLevel() }
        assertEquals("cityguide://pinpoint", tiles.first().url)
        assertFalse("hidden section is no tile", tiles.any { it.url == "cityguide://debugicons" })

        val town = offMain { DB.sectionDao().getFull(12) }!!
        assertEquals(ControlType.MAP.value, town.controls.single { it.type == ControlType.MAP.value }.type)
        val hall = offMain { DB.itemDao().getFull(1201) }!!
        assertEquals(48.9745, hall.latitude!!, 1e-6)
        assertEquals(listOf(1, 2, 3), hall.contacts.map { it.type }.sorted())
        assertTrue(hall.time!!.contains("8:00"))
        // The files the data names were downloaded next to the app.
        val gpx = offMain { DB.itemDao().getFull(1301) }!!.attributes.single { it.type == AttributeType.GPX.value }
        assertTrue(File(PreparatorUtils.getLocalFilePath(gpx.path!!.value)!!).readText().contains("<gpx"))
        assertNotNull(PreparatorUtils.getImageToLoadByGlide(hall.thumbnailPath!!.value) as? File)

        // Relative dates of the sample are today's.
        val concert = offMain { DB.itemDao().getFull(1101) }!!
        assertTrue(concert.dates.single().startDate!!.after(Date()))
        val filters = DB.sectionDao().loadOptions(11, ControlType.FILTER.value).await()
        assertEquals(listOf("typ", "koncert", "sport", "vystava"), filters.map { it.value })
        assertEquals(1, offMain { DB.attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value) }.size)
        assertEquals(listOf(1202L), offMain { DB.itemDao().getSearch("věž") }.map { it.guid })
    }
}
