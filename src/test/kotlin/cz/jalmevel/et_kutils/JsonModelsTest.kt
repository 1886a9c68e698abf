package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectComment
import cz.jalmevel.et_kutils.defects.DefectConvertors
import cz.jalmevel.et_kutils.model.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Surveys and defect drafts as JSON. */
class JsonModelsTest {

    @Test
    fun surveyWithUnknownQuestionTypeIsRead() {
        val survay = SurvayUtils.getSurwayFromJson(
            """{"pages":[{"name":"p1","elements":[
                {"type":"radiogroup","name":"Jak často?","choices":["denně","týdně"]},
                {"type":"matrixdynamic","name":"tabulka"},
                {"type":"text","name":"Poznámka","commentText":"volitelné"}]}]}"""
        )
        val elements = survay!!.pages!!.single()!!.elements!!
        assertEquals(listOf(Type.RADIO_GROUP, Type.OTHER, Type.TEXT), elements.map { it!!.type })
        assertEquals(listOf("denně", "týdně"), elements[0]!!.choices)
    }

    @Test
    fun defectDraftsRoundTrip() {
        val defect = Defect(title = "Díra v silnici", category = "Silnice", time = "1.6.2024",
            comments = listOf(DefectComment("2.6.2024", "Opraveno")))
        val back = DefectConvertors().let { it.defectsFromJson(it.defectsToJson(listOf(defect))) }
        assertEquals(listOf(defect), back)
        assertEquals("Silnice, 1.6.2024", back!![0].subtitle)
        assertNull(DefectConvertors().defectsFromJson("{rozbité"))
    }
}
