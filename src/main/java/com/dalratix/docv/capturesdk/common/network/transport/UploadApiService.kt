/*
 * Multipart document upload. @Url gives the full or relative address per call, replacing the fixed
 * path, and Gson parses the body into UploadResult. A null document part is left out of the
 * request.
 */
package com.dalratix.docv.capturesdk.common.network.transport

import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadApiService {

    @Multipart
    @POST
    suspend fun uploadDocument(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @Part("docType") docType: RequestBody,
        @Part document: MultipartBody.Part?
    ): Response<UploadResult>
}
