package com.dalratix.docv.capturesdk.common.utils

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The SDK code and message of an error reply's body, {"code": …, "message": …}; UNKNOWN_ERROR's when
 * the body has none.
 */
fun ResponseBody?.getErrorDalratixSdkResponseHttpInfo(): Pair<Int, String> = runCatching {
    val error = JsonParser.parseString(this!!.string()).asJsonObject
    error.get("code").asInt to error.get("message").asString
}.getOrDefault(ResponseCode.UNKNOWN_ERROR.code to ResponseCode.UNKNOWN_ERROR.message)

/** A non-2xx reply as an ApiResponse. */
fun Response<*>.toApiResponse(apiType: ApiType): ApiResponse {
    val (responseCode, message) = errorBody().getErrorDalratixSdkResponseHttpInfo()
    return ApiResponse(apiType, responseCode, message, code(), message())
}

/** A call that failed without a reply as an ApiResponse: NETWORK_ERROR for I/O failures. */
fun Throwable.getApiResponse(apiType: ApiType): ApiResponse {
    val responseCode = if (this is IOException) ResponseCode.NETWORK_ERROR else ResponseCode.UNKNOWN_ERROR
    return ApiResponse(apiType, responseCode.code, message ?: responseCode.message, -1, "message_not_available")
}
