package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.JsonClass

/** JSON value of a BUSINESS_CARD attribute. */
@JsonClass(generateAdapter = true)
class BusinessCard(
    var name: String? = null,
    var image: String? = null,
    var text: String? = null,
    var address: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var phones: List<String>? = null,
    var email: List<String>? = null,
    var www: List<String>? = null
)
