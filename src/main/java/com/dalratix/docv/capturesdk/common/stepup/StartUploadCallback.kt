/*
 * Handles the Retrofit reply to the start-upload call on behalf of a StepUpManager. A successful
 * HTTP reply marks START_UPLOAD done in the manager's statuses map and then notifies it.
 * Non-success replies and transport failures go to handleResult instead, while a cancelled call is
 * only logged.
 */
package com.dalratix.docv.capturesdk.common.stepup

import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.utils.toApiResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class StartUploadCallback(private val stepUpManager: StepUpManager) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            AppLogger.logDebug("SDLT_SUT", "startUploadResponse is successful")
            // The status is recorded first, so it is already set when onStartUploadSucceeded runs.
            stepUpManager.statuses[ApiType.START_UPLOAD] = true
            stepUpManager.onStartUploadSucceeded()
        } else {
            AppLogger.logDebug("SDLT_SUT", "startUploadResponse is not successful")
            stepUpManager.handleResult(response.toApiResponse(ApiType.START_UPLOAD))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // A cancelled call is not reported as an error result.
        if (call.isCanceled) {
            AppLogger.logDebug("SDLT_SUT", "onFailure apiType: ${ApiType.START_UPLOAD} cancelled")
        } else {
            stepUpManager.handleResult(stepUpManager.createErrorResult(ApiType.START_UPLOAD, t))
        }
    }
}
