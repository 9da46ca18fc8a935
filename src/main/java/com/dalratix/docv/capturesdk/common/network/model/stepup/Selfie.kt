package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Common data model representing selfie configuration
 */
data class Selfie(
    val header2: Label,
    val buttons: Buttons,
    val instructionLine1: Label,
    val header: Label,
    val description: Label,
    val instructionLine3: Label,
    val instructionLine2: Label,
    val label: String,
)
