package com.dalratix.docv.capturesdk.core.pipeline.model

import com.dalratix.docv.capturesdk.common.network.model.ApiType

/**
 * Outcome of a capture-API call: the SDK's response code and message, and the HTTP status (-1 when
 * there was no reply to take it from).
 */
data class ApiResponse(
    val apiType: ApiType,
    val responseCode: Int,
    val message: String,
    val httpCode: Int,
    val httpMessage: String
)
