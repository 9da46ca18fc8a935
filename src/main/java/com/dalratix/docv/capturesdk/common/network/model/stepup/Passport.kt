package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Passport texts of the config: its help lines, and its confirmation with the texts for an MRZ that
 * was not read.
 */
data class Passport(
    val buttons: Buttons,
    val header: Label,
    val confirmationText: Label,
    val noMRZText: Label,
    val helpTextLine1: Label,
    val helpTextLine2: Label,
    val helpTextLine3: Label
)
