package com.dalratix.docv.capturesdk.api

/**
 * The SDK's own result codes, reported in ApiResponse.responseCode beside the HTTP status.
 */
enum class ResponseCode(val code: Int, val message: String) {
    SUCCESS(0, "Success"),
    UNKNOWN_ERROR(1000, "Unknown error"),
    NETWORK_ERROR(1001, "Network error")
}
