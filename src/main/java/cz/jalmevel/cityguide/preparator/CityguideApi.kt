/*
 * Retrofit builds the server client from these annotated methods. The data method returns a plain
 * Call, so the caller decides when to execute it. The form and lookup methods return LiveData of
 * ApiResponse, which needs a matching call adapter on the Retrofit builder. Each multipart method
 * sends every field as its own text part, and Retrofit leaves out a nullable part when it is null.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/** The importer server's calls (answers are XML read by TikXml). */
interface CityguideApi {
    /**
     * The path is resolved against the builder's base url, so the whole data set comes from one
     * fixed address.
     */
    @GET("data.xml")
    fun data(): Call<PreparatorData>

    @Multipart
    @POST
    fun bookingDates(
        @Url url: String,
        @Part("cinnostId") cinnostId: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<PreparatorResponse>>

    @Multipart
    @POST
    fun bookingTerms(
        @Url url: String,
        @Part("cinnostId") cinnostId: RequestBody,
        @Part("date") date: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<PreparatorResponse>>

    /**
     * Phone is the only booking part that may be null. All the other parts must be sent.
     */
    @Multipart
    @POST
    fun booking(
        @Url url: String,
        @Part("cinnostId") cinnostId: RequestBody,
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody?,
        @Part("date") date: RequestBody,
        @Part("time") time: RequestBody,
        @Part("attributeItem") attributeItem: RequestBody
    ): LiveData<ApiResponse<PreparatorResponse>>

    /**
     * Here guid travels as a query parameter, while sendRating sends it as a multipart part to the
     * same path.
     */
    @GET("rating")
    fun rating(@Query("guid") guid: String): LiveData<ApiResponse<Rating>>

    @Multipart
    @POST("rating")
    fun sendRating(
        @Part("guid") guid: RequestBody,
        @Part("rating") rating: RequestBody,
        @Part("description") description: RequestBody?,
        @Part("user") user: RequestBody?
    ): LiveData<ApiResponse<Rating>>

    /**
     * Photos are ready-made parts, each carrying its own part name. An empty list adds no photo
     * part.
     */
    @Multipart
    @POST("event")
    fun sendEvent(
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("address") address: RequestBody?,
        @Part("latitude") latitude: RequestBody?,
        @Part("longitude") longitude: RequestBody?,
        @Part("category") category: RequestBody?,
        @Part photos: List<MultipartBody.Part>
    ): LiveData<ApiResponse<PreparatorResponse>>

    /**
     * Only title is required. This method sends at most one photo part, while sendEvent sends a
     * list.
     */
    @Multipart
    @POST("defect")
    fun sendDefect(
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody?,
        @Part("category") category: RequestBody?,
        @Part("address") address: RequestBody?,
        @Part("email") email: RequestBody?,
        @Part photo: MultipartBody.Part?
    ): LiveData<ApiResponse<PreparatorResponse>>

    /**
     * Answers arrive as a single text part, so their structure is not checked here.
     */
    @Multipart
    @POST("survey")
    fun sendSurvey(
        @Part("guid") guid: RequestBody,
        @Part("answers") answers: RequestBody
    ): LiveData<ApiResponse<PreparatorResponse>>

    @GET("departures")
    fun departures(@Query("stop") stop: String): LiveData<ApiResponse<Departures>>
}
