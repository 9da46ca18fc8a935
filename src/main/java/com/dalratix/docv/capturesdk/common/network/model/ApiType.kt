package com.dalratix.docv.capturesdk.common.network.model

/**
 * The capture-API call an ApiResponse reports on.
 */
enum class ApiType {
    START_UPLOAD, UPLOAD_STATUS, IMAGE_UPLOAD
}
