/*
 * Sends a device-data model to a server and reports the outcome to an IUpload listener.
 * initUploader stores the API key and listener, then calls uploadDeviceData. That method builds a
 * Retrofit API for the given URL and enqueues an asynchronous call carrying the
 * LZString-compressed key and the model. A response body goes to uploadFinished; an error body, a
 * missing body or a transport failure goes to uploadError.
 */
package com.dalratix.idplus.devicerisk.androidsdk.upload

import com.dalratix.idplus.devicerisk.androidsdk.LZString
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import com.dalratix.idplus.devicerisk.androidsdk.model.UploadResult
import com.dalratix.idplus.devicerisk.androidsdk.webservice.ApiClient
import com.dalratix.idplus.devicerisk.androidsdk.webservice.IApi

import java.io.Serializable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadManager {

    companion object {
        private val TAG = UploadManager::class.java.simpleName
    }

    /**
     * Serializable payload sent as the request body; attributes holds the collected key-value
     * data.
     */
    data class UploadModel(
        var sdkVersion: String? = "",
        var customerAppVersion: String? = "",
        var attributes: Map<String, String>? = mutableMapOf(),
        var sessionId: String? = null,
        var isConsenting: Boolean? = false
    ) : Serializable

    private var uploadListener: IUpload? = null
    private var clientApiKey: String? = null

    /**
     * initUploader never passes sessionId, so the model's own sessionId is sent unchanged.
     */
    private fun uploadDeviceData(
        sessionId: String? = null,
        model: UploadModel?,
        deviceUrl: String,
        ) {
        val retrofit = ApiClient().getRetrofitUploadData(deviceUrl)
        val api = retrofit?.create(IApi::class.java)
        val compressedApiKey = LZString.compressToBase64(clientApiKey)

        // A non-null sessionId replaces the model's value; null leaves it untouched.
        sessionId?.let {
            model?.sessionId = it
        }

        // If Retrofit or the API could not be built, call is null, nothing is sent and the
        // listener is never notified.
        val call = api?.uploadDeviceInfo(compressedApiKey, model)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-null body marks success; its string is read once and wrapped in an
                // UploadResult.
                if (response.body() != null) {

                    uploadListener?.uploadFinished(
                        UploadResult(body = response.body()?.string())
                    )

                } else {
                    // A non-empty error body is passed on as the message. An empty one, or a
                    // missing error body caught by the elvis branch, yields the fixed fallback
                    // text.
                    response.errorBody()?.string()?.let {
                        if (it.isNotEmpty())
                            try {
                                uploadListener?.uploadError(it)
                            } catch (e: Exception) {
                                uploadListener?.uploadError("Unkwon error")
                            }
                        else
                            uploadListener?.uploadError("Unkwon error")
                    }
                        ?: uploadListener?.uploadError("Unkwon error")
                }
            }

            // Network or conversion failure; t.message may be null and is passed on as is.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                logSDK("SDKDalratix", "onFailure")
                uploadListener?.uploadError(t.message)
            }

        })

    }


    fun initUploader(
        authUpload: IUpload,
        clientApiKey: String?,
        deviceUrl: String,
        model: UploadModel
    ) {
        // A null key leaves any previously stored key in place.
        clientApiKey?.let {
            this.clientApiKey = clientApiKey
        }

        this.uploadListener = authUpload

        uploadDeviceData(model = model, deviceUrl = deviceUrl)

    }

}
