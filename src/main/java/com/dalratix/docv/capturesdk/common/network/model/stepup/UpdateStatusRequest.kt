package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Body of a status update: the event the capture reached.
 */
data class UpdateStatusRequest(
    val eventType: String
)
