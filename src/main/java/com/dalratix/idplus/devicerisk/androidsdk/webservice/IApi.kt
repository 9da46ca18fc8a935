package com.dalratix.idplus.devicerisk.androidsdk.webservice

import com.dalratix.idplus.devicerisk.androidsdk.upload.UploadManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface IApi {
    /**
     * Posts the collected attributes; key is the client's API key, lz-string compressed to base64.
     */
    @POST("upload")
    fun uploadDeviceInfo(@Header("x-api-key") key: String?, @Body body: UploadManager.UploadModel?): Call<ResponseBody>
}
