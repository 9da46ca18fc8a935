/*
 * Carries the header, confirmation text, and confirm and retake button Labels.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class FarSelfieConfirmation(
    val header: Label,
    val confirmationText: Label,
    val confirmationButtonText: Label,
    val retakeButtonText: Label
)
