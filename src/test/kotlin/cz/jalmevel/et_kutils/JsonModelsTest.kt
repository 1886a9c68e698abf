/*
 * Checks that SurvayUtils.getSurwayFromJson reads a survey's pages and question elements, and that
 * an unrecognised question type becomes Type.OTHER instead of making the read fail.
 */
package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.model.Type
import org.junit.Assert.assertEquals
import org.junit.Test

/** Surveys as JSON. */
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
        // A radio question's choices are read in order.
        assertEquals(listOf("denně", "týdně"), elements[0]!!.choices)
    }
}
