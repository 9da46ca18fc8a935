/*
 * Sends an upload-status update through the step-up API service and reduces every outcome to a
 * single ApiResponse handed to the onResult callback. Headers come from the session's primary and
 * step header data. The request comes from UpdateStatusParams. A successful reply gives a fixed
 * success response. An unsuccessful HTTP reply gives a code and message parsed from its error
 * body. A thrown exception is converted by getApiResponse.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse

internal class UpdateDocUploadStatusCoroutine(private val params: UpdateStatusParams, private val onResult: (ApiResponse) -> Unit) {

    /**
     * Sends the upload status update and reports the outcome, or the failure, to [onResult].
     */
    suspend operator fun invoke() {

        // Primary headers first, step headers override on key clashes
        val totalHashMap = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryHeaderData()).toMutableMap()
        totalHashMap.putAll(HeaderUtils.getStepHeader(SessionManager.getStepHeaderData()))
        runCatching {
            val updateStatusResponse = params.repository.stepUpApiService.updateStatus(headers = totalHashMap, request = params.request)
            val apiResponse: ApiResponse = if (updateStatusResponse.isSuccessful) {
                AppLogger.logDebug(
                    "SDLT_UD_UST",
                    "updateStatus: " + params.request.eventType + " is Successful"
                )
                // On success, httpCode is set to -1 and httpMessage to a placeholder string
                // instead of the real HTTP status.
                ResponseCode.SUCCESS.run {
                    ApiResponse(
                        apiType = ApiType.UPLOAD_STATUS,
                        responseCode = code,
                        message = ResponseCode.SUCCESS.message,
                        httpCode = -1,
                        httpMessage = "message_not_available"

                    )
                }
            } else {
                AppLogger.logDebug(
                    "SDLT_UD_UST",
                    "updateStatus: " + params.request.eventType + " is not Successful"
                )
                // The pair's first item becomes the response code and its second the message, both
                // taken from the error body; the HTTP code and message come from the response
                // itself.
                with(updateStatusResponse.errorBody().getErrorDalratixSdkResponseHttpInfo()) {
                    ApiResponse(
                        apiType = ApiType.UPLOAD_STATUS,
                        responseCode = first,
                        message = second,
                        httpCode = updateStatusResponse.code(),
                        httpMessage = updateStatusResponse.message()
                    )
                }
            }
            // This runs inside runCatching, so if the callback throws, onFailure also runs and
            // onResult is called a second time with the converted error.
            onResult(apiResponse)
        }.onFailure {
            AppLogger.logInfo(
                "SDLT_UD_UST",
                "updateStatus: " + params.request.eventType + " || error:" + it.message
            )
            // Any exception thrown in the block, including one from the service call, is converted
            // into an UPLOAD_STATUS ApiResponse.
            onResult(it.getApiResponse(ApiType.UPLOAD_STATUS))
        }

    }

}
