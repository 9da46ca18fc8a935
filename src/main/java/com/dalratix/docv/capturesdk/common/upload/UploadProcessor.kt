/*
 * Picks the next image to upload from an ordered map of scan types and starts at most one upload
 * per call. uploadImage first looks for an entry already IN_PROGRESS and, if one exists, logs and
 * returns null. Otherwise it takes the first entry marked ERROR or NONE and marks it IN_PROGRESS.
 * It then merges session headers, builds the documents path and launches an UploadTask in the
 * caller's scope. That task later sets the entry to SUCCESS or ERROR, which decides what the next
 * call picks.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadStatus
import com.dalratix.docv.capturesdk.common.network.repository.UploadRepository
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.HeaderUtils
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class UploadProcessor(
    private val uploadRepository: UploadRepository,
    private val docTypeRequestBody: RequestBody
) {

    /**
     * The session's document id is added as one more path segment when it is set, so an id abc
     * gives api/3.0/documents/abc where the separator is a slash; with no id the bare path is
     * used.
     */
    private fun getDocumentsPath(): String {
        return "api/3.0/documents" + SessionManager.documentId?.let {
            File.separator + it
        }.orEmpty()
    }

    fun uploadImage(
        uploadCoroutineScope: CoroutineScope,
        uploadImageMap: LinkedHashMap<ScanType, UploadImage>,
        updateEventData: () -> Unit,
        uploadSuccessCallback: (UploadImage, UploadResult?, Int) -> Unit,
        uploadErrorCallBack: (UploadImage, ApiResponse) -> Unit
    ): Job? {
        // The IN_PROGRESS search runs first so that a running upload blocks any new one. Only when
        // none is running is the first ERROR or NONE entry taken, in map insertion order.
        val currentUploadImage =
            uploadImageMap.values.firstOrNull { it.uploadStatus == UploadStatus.IN_PROGRESS }
                ?: uploadImageMap.values.firstOrNull { it.uploadStatus == UploadStatus.ERROR || it.uploadStatus == UploadStatus.NONE }

        // A null result here means no entry is IN_PROGRESS, ERROR or NONE.
        return if (currentUploadImage != null && currentUploadImage.uploadStatus != UploadStatus.IN_PROGRESS) {
            if (currentUploadImage.uploadStatus == UploadStatus.ERROR) {
                // Only an attempt after an earlier failure counts as a retry; a first attempt from
                // NONE leaves retryCount unchanged.
                currentUploadImage.retryCount++
            }
            updateEventData()
            currentUploadImage.uploadStatus = UploadStatus.IN_PROGRESS
            // Putting an existing key back into a LinkedHashMap keeps its original position in the
            // order.
            uploadImageMap[currentUploadImage.scanType] = currentUploadImage

            val primaryHeader = HeaderUtils.getPrimaryHeader(SessionManager.getPrimaryHeaderData())
            val stepHeader = HeaderUtils.getStepHeader(SessionManager.getStepHeaderData())
            val headerMap = mutableMapOf<String, String>()
            headerMap.putAll(primaryHeader)
            // Step headers are added after primary ones, so on a duplicate header name the step
            // value wins.
            headerMap.putAll(stepHeader)

            val uploadTask = UploadTask(
                headerMap,
                getDocumentsPath(),
                docTypeRequestBody,
                uploadRepository,
                currentUploadImage
            )
            // The returned Job covers only the launch; the status and callback work happen inside
            // UploadTask.upload.
            uploadCoroutineScope.launch { uploadTask.upload(uploadSuccessCallback, uploadErrorCallBack) }
        } else {
            // This branch also runs when nothing is pending, not only when an upload is busy.
            val reason = if (currentUploadImage == null) {
                "uploadImage currentUploadImage is null"
            } else {
                "${currentUploadImage.scanType.value} is in-progress"
            }
            AppLogger.logDebug("SDLT_UP", reason)
            null
        }
    }
}
