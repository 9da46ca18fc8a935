package com.dalratix.idplus.devicerisk.androidsdk.upload

import com.dalratix.idplus.devicerisk.androidsdk.model.UploadResult

/**
 * The host's listener for UploadManager.initUploader: one call per upload.
 */
interface IUpload {
    fun uploadFinished(uploadResult: UploadResult)
    fun uploadError(error: String?)
}
