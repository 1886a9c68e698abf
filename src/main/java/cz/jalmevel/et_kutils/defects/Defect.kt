package cz.jalmevel.et_kutils.defects

import android.util.Patterns
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.UUID

/**
 * A reported defect; drafts are kept as JSON in DefectsPrefs.
 */
@JsonClass(generateAdapter = true)
data class Defect(
    var id: String = UUID.randomUUID().toString(),
    var title: String? = null,
    var desc: String? = null,
    var category: String? = null,
    var time: String? = null,
    var address: String? = null,
    var lat: Double? = null,
    var lng: Double? = null,
    var email: String? = null,
    var imagePath: String? = null,
    var thumbnailPath: String? = null,
    var editable: Boolean = true,
    var sendEnabled: Boolean = false,
    var comments: List<DefectComment>? = null
) : Serializable {

    /** The list row's second line: category and time. */
    val subtitle: String
        get() = listOfNotNull(category, time).filter { it.isNotBlank() }.joinToString(", ")

    val validator: DefectValidator?
        get() = DefectValidator(this)
}

@JsonClass(generateAdapter = true)
data class DefectComment(
    var dateText: String? = null,
    var text: String? = null
) : Serializable

/** A defect can be sent with a title, description, category, place and a valid e-mail. */
class DefectValidator(private val defect: Defect) {
    fun isValid(): Boolean = with(defect) {
        !title.isNullOrBlank() && !desc.isNullOrBlank() && !category.isNullOrBlank() && !address.isNullOrBlank() &&
            !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()
    }
}
