/*
 * Describes a serializable event whose id defaults to a new random UUID.
 */
package cz.jalmevel.et_kutils.events

import java.io.Serializable
import java.util.UUID

data class Event(
    var title: String? = null,
    var desc: String = "",
    var address: String? = null,
    var lat: Double? = null,
    var lng: Double? = null,
    var category: String? = null,
    var imagePaths: ArrayList<String> = arrayListOf(),
    var thumbnailPath: ArrayList<String> = arrayListOf(),
    var id: String = UUID.randomUUID().toString()
) : Serializable {

    /**
     * True only when the title is not blank, both coordinates and the category are set, and there
     * is at least one image path.
     */
    val isAllSet: Boolean
        get() {
            return !(title.isNullOrBlank() ||
                    lat == null ||
                    lng == null ||
                    category == null ||
                    imagePaths.isEmpty())
        }


}
