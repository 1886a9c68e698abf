package cz.jalmevel.et_kutils.model

import com.squareup.moshi.JsonClass

/**
 * Question types; a type this app does not know reads as [OTHER] (see TypeJsonAdapter).
 * generator = "manual": Moshi uses the hand-written TypeJsonAdapter, codegen leaves it alone.
 */
@JsonClass(generateAdapter = true, generator = "manual")
enum class Type(val json: String) {
    RADIO_GROUP("radiogroup"),
    CHECKBOX("checkbox"),
    TEXT("text"),
    RATING("rating"),
    COMMENT("comment"),
    OTHER("");

    companion object {
        fun fromJson(value: String?): Type? = value?.let { v -> values().firstOrNull { it.json == v } ?: OTHER }
    }
}
