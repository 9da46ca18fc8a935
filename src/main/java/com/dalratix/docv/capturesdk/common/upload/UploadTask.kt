/*
 * Performs one image upload through the repository's API service and reports the outcome by
 * changing the shared UploadImage and invoking a callback. On a 2xx response it drops the image
 * body, marks SUCCESS, tags the parsed result with the scan type and passes it on with the HTTP
 * code. On a non-2xx response or a thrown error it marks ERROR and passes an ApiResponse
 * describing the failure. Callbacks run in the calling coroutine's context, and the status they
 * see is already updated.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadStatus
import com.dalratix.docv.capturesdk.common.network.repository.UploadRepository
import com.dalratix.docv.capturesdk.common.utils.getApiResponse
import com.dalratix.docv.capturesdk.common.utils.getErrorDalratixSdkResponseHttpInfo
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import okhttp3.RequestBody
import retrofit2.Response

class UploadTask(
    private val customHeaders: Map<String, String>,
    private val uploadUrl: String,
    private val docTypeRequestBody: RequestBody,
    private val uploadRepository: UploadRepository,
    private val uploadImage: UploadImage
) {

    suspend fun upload(
        successCallback: (UploadImage, UploadResult?, Int) -> Unit,
        errorCallback: (UploadImage, ApiResponse) -> Unit
    ) {
        // Every ApiResponse built here, from HTTP errors and from exceptions alike, is tagged with
        // this type.
        val apiType = ApiType.IMAGE_UPLOAD
        try {
            // uploadUrl is the relative documents path built by UploadProcessor, and customHeaders
            // holds its merged primary and step headers.
            val response: Response<UploadResult> = uploadRepository.uploadApiService.uploadDocument(
                customHeaders,
                uploadUrl,
                docTypeRequestBody,
                uploadImage.documentBody
            )
            // isSuccessful is true only for status codes 200 to 299.
            if (response.isSuccessful) {
                AppLogger.logDebug(
                    "SDLT_UT",
                    "uploadImage response is Successful - response success body : ${response.body()}"
                )
                // Only after a success is the image data released, so an entry left in ERROR still
                // holds its body.
                uploadImage.documentBody = null //clean up the file body once api is success
                uploadImage.uploadStatus = UploadStatus.SUCCESS
                // Retrofit returns the same parsed object from each body() call, so the scanType
                // set here is what successCallback receives. A null body skips this step, and the
                // callback gets null.
                response.body()?.apply { scanType = uploadImage.scanType }
                AppLogger.logDebug(
                    "SDLT_UT",
                    "currentUploadImage docType: ${uploadImage.scanType.value}" +
                            " | retryCount: ${uploadImage.retryCount}"
                )

                successCallback(uploadImage, response.body(), response.code())
            } else {
                AppLogger.logInfo(
                    "SDLT_UT",
                    "uploadImage response is not Successful - response error : ${response.message()}"
                )
                // ERROR makes this entry eligible again in UploadProcessor, which then raises its
                // retryCount.
                uploadImage.uploadStatus = UploadStatus.ERROR

                // The pair's two values become the second and third ApiResponse fields. The code
                // and message come from the HTTP response itself.
                val errorInfo = response.errorBody().getErrorDalratixSdkResponseHttpInfo()
                errorCallback(
                    uploadImage, ApiResponse(
                        apiType,
                        errorInfo.first,
                        errorInfo.second,
                        response.code(),
                        response.message()
                    )
                )
            }
        } catch (e: Throwable) {
            // Catching Throwable also catches coroutine cancellation and any exception thrown from
            // successCallback. Either one turns the status to ERROR and invokes errorCallback.
            AppLogger.logInfo(
                "SDLT_UT",
                "uploadImage response is not Successful - response error : ${e.message}"
            )
            uploadImage.uploadStatus = UploadStatus.ERROR
            errorCallback(uploadImage, e.getApiResponse(apiType))
        }
    }
}
