/*
 * Runs a capture's step-up calls and funnels every outcome into onResult through handleResult.
 * startUpload merges the session's two header maps and enqueues the Call with StartUploadCallback.
 * updateStatus launches UpdateDocUploadStatusCoroutine in the dependencies' scope with
 * handleResult as its callback.
 */
package com.dalratix.docv.capturesdk.common.stepup

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.upload.UpdateDocUploadStatusCoroutine
import com.dalratix.docv.capturesdk.common.upload.UpdateStatusParams
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import kotlinx.coroutines.launch

/**
 * Makes the step-up calls of a capture and hands each outcome to [onResult]; statuses records the
 * calls that succeeded.
 */
internal class StepUpManager(
    private val dependencies: StepUpDependencies,
    private val onResult: (ApiResponse) -> Unit
) {
    val statuses = mutableMapOf<ApiType, Boolean>()

    fun startUpload() {
        // With Map.plus, on a duplicate key the step header's value replaces the primary one.
        val headers = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryHeaderData()) +
            HeaderUtils.getStepHeader(SessionManager.getStepHeaderData())
        dependencies.repo.stepUpApiService.startUpload(headers).enqueue(StartUploadCallback(this))
    }

    /**
     * The call runs in the dependencies' scope and returns its Job.
     */
    fun updateStatus(request: UpdateStatusRequest) = dependencies.scope.launch {
        UpdateDocUploadStatusCoroutine(UpdateStatusParams(dependencies.repo, dependencies.scope, request), ::handleResult)()
    }

    /**
     * A fixed success response with the SUCCESS code and message, as a START_UPLOAD result.
     */
    fun onStartUploadSucceeded() = handleResult(
        ApiResponse(ApiType.START_UPLOAD, ResponseCode.SUCCESS.code, ResponseCode.SUCCESS.message, -1, "message_not_available")
    )

    fun handleResult(result: ApiResponse) = onResult(result)

    /**
     * The throwable is turned into an ApiResponse for the given call type by getApiResponse.
     */
    fun createErrorResult(apiType: ApiType, throwable: Throwable) = throwable.getApiResponse(apiType)
}
