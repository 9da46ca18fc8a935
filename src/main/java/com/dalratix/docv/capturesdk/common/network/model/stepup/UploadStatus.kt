package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Where an image stands in the upload queue.
 */
enum class UploadStatus {
    NONE, IN_PROGRESS, SUCCESS, ERROR
}
