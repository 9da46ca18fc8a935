/*
 * Groups seven Label values, one per error case, such as timeout or session expiry.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Error(
    val captureTypeNotSupport: Label,
    val unknowError: Label,
    val desktop: Label,
    val sessionExpired: Label,
    val minimumResolutionCheckFailed: Label,
    val timeout: Label,
    val maxSubmit: Label
)
