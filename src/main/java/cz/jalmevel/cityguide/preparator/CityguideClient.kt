package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.C
import cz.jalmevel.et_importer.data.BasePreparatorClientConfig
import cz.jalmevel.et_kutils.events.Event
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.toPlainTextRequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The app's client of the importer server, whose address is `C.serverUrl`. */
class CityguideClient private constructor(private val baseUrl: String) : BasePreparatorClientConfig() {

    override val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    override fun interceptRetrofit(builder: Retrofit.Builder) {
        builder.baseUrl(baseUrl)
    }

    /** Relative file paths of the data are addresses on the server. */
    override fun interceptStringPath(value: String?): String {
        val v = value?.trim().orEmpty()
        return if (v.isEmpty() || v.contains("://")) v else baseUrl + v.trimStart('/')
    }

    private val api: CityguideApi by lazy { retrofit.create(CityguideApi::class.java) }

    /** Downloads and parses the whole data set (blocking); throws when it fails. */
    fun downloadData(): PreparatorData {
        val response = api.data().execute()
        return response.body() ?: throw IOException("Data: HTTP ${response.code()}")
    }

    fun getBookingDates(url: String, cinnostId: RequestBody, attributeItem: RequestBody) =
        api.bookingDates(url, cinnostId, attributeItem)

    fun getBookingTerms(url: String, cinnostId: RequestBody, date: RequestBody, attributeItem: RequestBody) =
        api.bookingTerms(url, cinnostId, date, attributeItem)

    fun sendBooking(
        url: String, cinnostId: RequestBody, name: RequestBody, email: RequestBody, phone: RequestBody?,
        date: RequestBody, time: RequestBody, attributeItem: RequestBody
    ) = api.booking(url, cinnostId, name, email, phone, date, time, attributeItem)

    /** Average, count and comments of the rating [guid] (the item's ET_GUID_STRING value). */
    fun getRating(guid: String): LiveData<ApiResponse<Rating>> = api.rating(guid)

    /** Adds a rating (1..5 stars) with an optional comment; answers the new rating. */
    fun sendRating(guid: String, rating: Int, description: String?, user: String?): LiveData<ApiResponse<Rating>> =
        api.sendRating(
            guid.toPlainTextRequestBody(), rating.toString().toPlainTextRequestBody(),
            description?.toPlainTextRequestBody(), user?.toPlainTextRequestBody()
        )

    /** Reports an event with its photos (files of `imagePaths`). */
    fun sendEvent(event: Event): LiveData<ApiResponse<PreparatorResponse>> = api.sendEvent(
        event.title.orEmpty().toPlainTextRequestBody(), event.desc.toPlainTextRequestBody(),
        event.address?.toPlainTextRequestBody(), event.lat?.toString()?.toPlainTextRequestBody(),
        event.lng?.toString()?.toPlainTextRequestBody(), event.category?.toPlainTextRequestBody(),
        event.imagePaths.mapIndexedNotNull { i, path -> photoPart("photo$i", path) }
    )

    /** Reports a defect; the answer's `id` names it on the server. */
    fun sendDefect(
        title: String, description: String?, category: String?, address: String?, email: String?, photoPath: String?
    ): LiveData<ApiResponse<PreparatorResponse>> = api.sendDefect(
        title.toPlainTextRequestBody(), description?.toPlainTextRequestBody(), category?.toPlainTextRequestBody(),
        address?.toPlainTextRequestBody(), email?.toPlainTextRequestBody(),
        photoPath?.let { photoPart("photo", it) }
    )

    /** Sends the answers of the survey item [guid] (JSON of the survey widgets). */
    fun sendSurvey(guid: Long, answersJson: String): LiveData<ApiResponse<PreparatorResponse>> =
        api.sendSurvey(guid.toPlainTextRequestBody(), answersJson.toPlainTextRequestBody())

    /** Next departures of the stop [stop] (the DEPARTS_STOP attribute of a stop item). */
    fun getDepartures(stop: String): LiveData<ApiResponse<Departures>> = api.departures(stop)

    private fun photoPart(name: String, path: String): MultipartBody.Part? {
        val file = File(path).takeIf { it.isFile } ?: return null
        return MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
    }

    companion object {
        @Volatile
        private var instance: CityguideClient? = null

        /** The client of `C.serverUrl`, made at the first call. */
        @Synchronized
        fun getInstance(): CityguideClient = instance ?: CityguideClient(C.serverUrl).also { instance = it }
    }
}
