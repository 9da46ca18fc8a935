/*
 * Holds nine button entries, each a non-null Label, so every one of the nine must be supplied to
 * construct this immutable value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Buttons(
    val continueButton: Label,
    val helpButton: Label,
    val retakeButton: Label,
    val noMRZRetakeButton: Label,
    val needHelpButton: Label,
    val yesAndContinueButon: Label,
    val verticalIDSelectionButton: Label,
    val horizontalIDSelectionButton: Label,
    val noBarCodeButton: Label
)
