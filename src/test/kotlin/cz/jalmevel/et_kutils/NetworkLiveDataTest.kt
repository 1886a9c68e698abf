package cz.jalmevel.et_kutils

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.experimental.Tupple2
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.http.GET
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class NetworkLiveDataTest {

    @get:Rule
    val instant = InstantTaskExecutorRule()

    interface Service {
        @GET("terms")
        fun terms(): LiveData<ApiResponse<ResponseBody>>
    }

    @Test
    fun zipWaitsForBothSources() {
        val sections = MutableLiveData<List<String>>()
        val planned = MutableLiveData<Int?>()
        val seen = mutableListOf<Tupple2<List<String>?, Int?>>()
        sections.zip(planned).observeForever { seen += it }
        sections.value = listOf("a")
        assertTrue(seen.isEmpty())
        planned.value = null
        sections.value = listOf("b")
        assertEquals(listOf(Tupple2(listOf("a"), null), Tupple2(listOf("b"), null)), seen)
    }

    private fun call(server: MockWebServer, url: String = server.url("/").toString()): ApiResponse<ResponseBody> {
        val service = Retrofit.Builder().baseUrl(url)
            .addCallAdapterFactory(LiveDataCallAdapterFactory()).build().create(Service::class.java)
        val latch = CountDownLatch(1)
        var result: ApiResponse<ResponseBody>? = null
        service.terms().observeForever { result = it; latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun callsAnswerWithApiResponses() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("10:00"))
        server.enqueue(MockResponse().setResponseCode(409).setBody("Termín je obsazen"))
        server.start()
        assertEquals("10:00", (call(server) as ApiSuccessResponse).body.string())
        assertEquals(ApiErrorResponse<ResponseBody>(409, "Termín je obsazen", false), call(server))
        val url = server.url("/").toString()
        server.shutdown()
        val offline = call(server, url) as ApiErrorResponse
        assertTrue(offline.isNetworkUnavailable)
    }
}
