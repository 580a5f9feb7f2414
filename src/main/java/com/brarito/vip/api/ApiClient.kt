/*
 * Builds the Retrofit ApiService for the app, on an OkHttp client that passes the supplied
 * TokenDataStore to AuthInterceptor and logs traffic.
 */
package com.brarito.vip.api

import com.google.gson.GsonBuilder
import com.brarito.vip.data.TokenDataStore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private const val BASE_URL = "https://backend.example/api/"

    /**
     * Each call builds a fresh OkHttpClient and Retrofit instance.
     */
    fun create(tokenStore: TokenDataStore): ApiService {
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only request and response lines, keeping headers and bodies out of the log.
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Interceptors run in the order added, so the logger sees each request after
        // AuthInterceptor has handled it.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStore))
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(360, TimeUnit.SECONDS)
            .writeTimeout(360, TimeUnit.SECONDS)
            .build()

        // Lenient mode tolerates loosely formed JSON from the server.
        val gson = GsonBuilder().setLenient().create()

        return Retrofit.Builder()
            .baseUrl(System.getProperty("brarito.api.url") ?: BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
