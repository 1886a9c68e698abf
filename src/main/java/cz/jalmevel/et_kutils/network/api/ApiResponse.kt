package cz.jalmevel.et_kutils.network.api

import retrofit2.Response
import java.io.IOException

/**
 * The outcome of one server call.
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> =
            ApiErrorResponse(-1, error.message, isNetworkUnavailable = error is IOException)

        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (response.isSuccessful) {
                val body = response.body()
                return if (body == null || response.code() == 204) ApiEmptyResponse() else ApiSuccessResponse(body)
            }
            val message = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: response.message()
            return ApiErrorResponse(response.code(), message, isNetworkUnavailable = false)
        }
    }
}

/** A successful call without a body. */
class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

/** [errorCode] is the HTTP status, -1 when no answer came; [isNetworkUnavailable] for I/O failures. */
data class ApiErrorResponse<T>(
    val errorCode: Int,
    val errorMessage: String?,
    val isNetworkUnavailable: Boolean
) : ApiResponse<T>()
