package cz.jalmevel.et_kutils.model

import com.squareup.moshi.JsonClass

/** A survey in the SurveyJS JSON form: pages of question elements. */
@JsonClass(generateAdapter = true)
data class Survay(
    val title: String? = null,
    val pages: List<Page?>? = null
)

@JsonClass(generateAdapter = true)
data class Page(
    val name: String? = null,
    val elements: List<Element?>? = null
)

@JsonClass(generateAdapter = true)
data class Element(
    val type: Type? = null,
    val name: String? = null,
    val commentText: String? = null,
    val choices: List<String>? = null
)
