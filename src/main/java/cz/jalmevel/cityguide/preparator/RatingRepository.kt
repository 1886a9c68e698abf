package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

/** Ratings of the server for the rating widgets; a failed load gives empty values (null rating / null list). */
class RatingRepository {
    private val client = CityguideClient.getInstance()

    fun rating(guid: String): LiveData<Rating> = Transformations.map(client.getRating(guid)) { response ->
        if (response is ApiSuccessResponse) response.body else Rating()
    }

    fun ratingComments(guid: String): LiveData<MutableList<RatingComment>?> =
        Transformations.map(client.getRating(guid)) { response ->
            if (response is ApiSuccessResponse) response.body.comments ?: mutableListOf() else null
        }
}
