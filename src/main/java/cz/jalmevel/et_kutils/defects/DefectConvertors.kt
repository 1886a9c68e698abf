/*
 * Converts defect lists to and from JSON with one Moshi adapter, built per instance.
 */
package cz.jalmevel.et_kutils.defects

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Defect lists to and from JSON. */
class DefectConvertors {

    /**
     * The parameterized type gives Moshi the element type, which the erased List class would lose.
     */
    private val adapter = Moshi.Builder().build()
        .adapter<List<Defect>>(Types.newParameterizedType(List::class.java, Defect::class.java))

    fun defectsToJson(defects: List<Defect>): String = adapter.toJson(defects)

    /** null for no or unreadable JSON */
    fun defectsFromJson(json: String?): List<Defect>? {
        json ?: return null
        return try {
            // Malformed or wrongly shaped JSON yields null, the same as missing input; other
            // exceptions are not caught here.
            adapter.fromJson(json)
        } catch (e: JsonDataException) {
            null
        } catch (e: JsonEncodingException) {
            null
        }
    }
}
