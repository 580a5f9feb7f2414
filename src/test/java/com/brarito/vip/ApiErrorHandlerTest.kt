/*
 * Checks the text parseApiException makes from a failure: a JSON body's message first, else the
 * HTTP status, a fixed hint for a refused connection, else the caller's fallback.
 */
package com.brarito.vip

import com.brarito.vip.api.parseApiException
import java.net.ConnectException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** The messages every screen shows for a failed call. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorHandlerTest {
    /**
     * Wraps a status and a JSON-typed body in the HttpException that a failed Retrofit call
     * throws.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun messageComesFromJsonBodyElseStatusElseConnection() {
        assertEquals("Session expired.", parseApiException(http(401, """{"success":false,"message":"Session expired."}""")))
        assertEquals("Server error: 502", parseApiException(http(502, "<html>Bad gateway</html>")))
        // A JSON body without a message field is treated like a non-JSON body.
        assertEquals("Server error: 500", parseApiException(http(500, """{"error":"x"}""")))
        assertEquals("Please check your internet connection.", parseApiException(ConnectException()))
        assertEquals("Failed.", parseApiException(IllegalStateException(), "Failed."))
    }
}
