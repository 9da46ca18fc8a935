package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Texts of a scan screen: its title, the guidance, and a primary and secondary text for each frame
 * check's warning.
 */
data class Capture(
    val header: Label,
    val alignCornersText: Label,
    val keepSteadyText: Label,
    val blurText: Label,
    val blurText2: Label,
    val glareText: Label,
    val glareText2: Label,
    val darkText: Label,
    val darkText2: Label,
    val manualCapturePrimaryText: Label,
    val manualCaptureSecondaryText: Label,
    val noBarCodeText: Label,
    val noBarCodeText2: Label,
    val photoAlignmentText: Label
)
