/*
 * Step-up endpoints, relative to NetworkClient's base URL, with headers passed on each call.
 * updateStatus suspends and returns the Response. startUpload returns a Call for the caller to
 * enqueue.
 */
package com.dalratix.docv.capturesdk.common.network.transport

import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

internal interface StepUpApiService {

    @POST("api/3.0/stepup/status")
    suspend fun updateStatus(
        @HeaderMap headers: Map<String, String>,
        @Body request: UpdateStatusRequest
    ): Response<ResponseBody>

    @POST("api/3.0/stepup/start-upload")
    fun startUpload(@HeaderMap headers: Map<String, String>): Call<ResponseBody>
}
