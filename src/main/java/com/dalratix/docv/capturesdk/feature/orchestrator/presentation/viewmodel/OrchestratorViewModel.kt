package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.analytics.model.Face
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.transport.NetworkClient
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.stepup.StepUpDependencies
import com.dalratix.docv.capturesdk.common.stepup.StepUpManager
import com.dalratix.docv.capturesdk.common.upload.UploadProcessor
import com.dalratix.docv.capturesdk.common.utils.getCurrentScreenForPreview
import com.dalratix.docv.capturesdk.common.utils.isComplete
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The actions that leave a screen: forward (its job done) and backward (to do it again). */
internal data class NavAction(val forwardNavActionId: Int, val backwardNavActionId: Int)

/**
 * The capture flow of the host activity: its screens and which are done, the capture the preview
 * shows, the events recorded, and the upload of each capture the user confirms, between the
 * step-up calls (start-upload before the uploads, a status update after each).
 */
internal class OrchestratorViewModel : ViewModel() {
    private val screenStatus = LinkedHashMap<CaptureScreen, Boolean>()
    private val uploadImages = LinkedHashMap<ScanType, UploadImage>()
    private var uploadProcessor: UploadProcessor? = null
    private var stepUpManager: StepUpManager? = null
    private var statusesUpdated = 0

    /** The flow's end: the last status update's success (the document is SessionManager.documentId), or the call that failed. */
    val end = MutableLiveData<ApiResponse>()

    /** Each event recorded, with its data. */
    val events = mutableListOf<Pair<String, Map<String, String>>>()

    var previewOutput: Output? = null
    var finalOutputData: FinalOutputProcessData? = null

    /** The flow scans [scanTypes] in order, each followed by its preview. */
    fun start(scanTypes: List<ScanType>) {
        if (screenStatus.isEmpty()) scanTypes.forEach { type ->
            CaptureScreen.entries.filter { it.scanType == type }.forEach { screenStatus[it] = false }
        }
    }

    fun screens(): Map<CaptureScreen, Boolean> = screenStatus

    fun recordEvent(name: String, vararg data: Pair<String, String>) {
        events += name to data.toMap()
        AppLogger.logInfo(TAG, "event $name ${data.toMap()}")
    }

    fun updateScreenStatus(screen: CaptureScreen) {
        screenStatus[screen] = true
    }

    /** The user confirmed the capture of [scanType]: its preview is done. */
    fun onContinue(scanType: ScanType) = updateScreenStatus(scanType.getCurrentScreenForPreview())

    fun getNavAction(screen: CaptureScreen) =
        if (screen.isPreview) NavAction(R.id.dalratix_action_next_scan, R.id.dalratix_action_retake)
        else NavAction(R.id.dalratix_action_scanner_to_preview, 0)

    /**
     * Queues [output]'s image (as a JPEG, made now, while its bitmap is alive) for upload as the
     * [selection] document, and uploads the queue in order.
     */
    fun submitOutput(scanType: ScanType, output: Output, selection: String, data: ExtractedData?, face: List<Face>?) {
        val jpeg = ByteArrayOutputStream().also { output.finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        uploadImages[scanType] = UploadImage(
            scanType,
            MultipartBody.Part.createFormData("document", "${scanType.value}.jpg", jpeg.toRequestBody("image/jpeg".toMediaType()))
        )
        recordEvent("submitted", "scan_type" to scanType.value, "data_read" to (data != null).toString(), "faces" to (face?.size ?: 0).toString())
        if (uploadProcessor == null) uploadProcessor = UploadProcessor(NetworkClient.uploadRepository(), selection.toRequestBody())
        if (stepUpManager == null) {
            // the step-up results come on the network's thread: they are taken on the main one
            stepUpManager = StepUpManager(StepUpDependencies(viewModelScope, NetworkClient.stepUpRepository())) { viewModelScope.launch { onStepUpResult(it) } }
            stepUpManager?.startUpload()
        } else if (stepUpManager?.statuses?.get(ApiType.START_UPLOAD) == true) uploadNext()
    }

    /** Start-upload's success begins the uploads; a failure, or the last status update once all are uploaded, ends the flow. */
    private fun onStepUpResult(result: ApiResponse) {
        if (result.responseCode != ResponseCode.SUCCESS.code) endFlow(result)
        else if (result.apiType == ApiType.START_UPLOAD) uploadNext()
        else if (++statusesUpdated == uploadImages.size && screenStatus.isComplete()) endFlow(result)
    }

    private fun endFlow(result: ApiResponse) {
        if (end.value == null) end.value = result
    }

    private fun uploadNext() {
        uploadProcessor?.uploadImage(viewModelScope, uploadImages, {}, { image, result, _ ->
            // later images join the document the first one made
            SessionManager.documentId = result?.documentId ?: SessionManager.documentId
            recordEvent("uploaded", "scan_type" to image.scanType.value, "document_id" to SessionManager.documentId.orEmpty())
            stepUpManager?.updateStatus(UpdateStatusRequest("${image.scanType.value}_uploaded"))
            uploadNext()
        }, { image, error ->
            recordEvent("upload_failed", "scan_type" to image.scanType.value, "message" to error.message)
            endFlow(error)
        })
    }

    companion object {
        private const val TAG = "SDLT_OVM"
    }
}
