package com.brarito.vip.api

import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Extracts a human-readable message from any exception thrown by Retrofit.
 *
 * - [HttpException] → the "message" field from the JSON error body, else the status code
 * - [IOException] → asks the user to check the internet connection
 * - anything else → returns [defaultMessage]
 */
fun parseApiException(e: Exception, defaultMessage: String = "An error occurred."): String {
    return when (e) {
        is HttpException -> {
            // string() consumes the error body, so it can be read only once.
            val body = e.response()?.errorBody()?.string()
            if (body != null) {
                // A body that isn't JSON, or has no "message" field, falls through to the
                // status-code message.
                try {
                    val json = JSONObject(body)
                    if (json.has("message")) {
                        return json.getString("message")
                    }
                } catch (_: Exception) {}
            }
            "Server error: ${e.code()}"
        }
        is IOException -> "Please check your internet connection."
        else -> defaultMessage
    }
}
