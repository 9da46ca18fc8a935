/*
 * Builds the capture API's Retrofit clients. Each repository call builds a fresh Retrofit and
 * OkHttpClient and reads the base URL property at that moment, so the property must be set before
 * the first repository is created.
 */
package com.dalratix.docv.capturesdk.common.network.transport

import com.dalratix.docv.capturesdk.common.network.interceptor.HeaderInterceptor
import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import com.dalratix.docv.capturesdk.common.network.repository.UploadRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the capture API, every call going through HeaderInterceptor. The API's base URL is
 * the system property [BASE_URL_PROPERTY].
 */
internal object NetworkClient {
    const val BASE_URL_PROPERTY = "dalratix.docv.baseUrl"

    /**
     * An unset property makes requireNotNull throw an IllegalArgumentException naming it. Retrofit
     * also rejects a base URL whose path does not end in "/".
     */
    private fun retrofit() =
        Retrofit.Builder()
            .baseUrl(requireNotNull(System.getProperty(BASE_URL_PROPERTY)) { "$BASE_URL_PROPERTY is not set" })
            .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun uploadRepository() = UploadRepository(retrofit().create(UploadApiService::class.java))

    fun stepUpRepository() = StepUpRepository(retrofit().create(StepUpApiService::class.java))
}
