/*
 * Bundles nine Label texts, including primary and secondary help, error and manual-capture pairs,
 * with one Buttons value in a data class.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class FarSelfieCapture(
    val manualCapturePrimaryText: Label,
    val manualCaptureSecondaryText: Label,
    val buttons: Buttons,
    val selfieCaptureText: Label,
    val header: Label,
    val photoAlignmentText: Label,
    val errorTextPrimary: Label,
    val helpTextSecondary: Label,
    val errorTextSecondary: Label,
    val helpTextPrimary: Label
)
