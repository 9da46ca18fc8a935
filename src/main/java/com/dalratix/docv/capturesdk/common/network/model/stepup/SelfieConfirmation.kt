package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Common data model representing confirmation screen for selfie
 */
data class SelfieConfirmation(
    val header: Label,
    val confirmationText: Label,
    val confirmationButtonText: Label,
    val retakeButtonText: Label,
)
