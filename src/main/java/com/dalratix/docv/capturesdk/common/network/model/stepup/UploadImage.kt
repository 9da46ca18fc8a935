package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import okhttp3.MultipartBody

/**
 * An image queued for upload: its file part (dropped once uploaded), status and retries so far.
 */
data class UploadImage(
    val scanType: ScanType,
    var documentBody: MultipartBody.Part?,
    var uploadStatus: UploadStatus = UploadStatus.NONE,
    var retryCount: Int = 0
)
