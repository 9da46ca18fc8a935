/*
 * Holds Label texts and Buttons, including barcode and confirmation messages, as one immutable
 * data class value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class BackConfirm(
    val faceWarning: Label,
    val buttons: Buttons,
    val noBarCodeDataText: Label,
    val barcodeBlurText: Label,
    val header: Label,
    val confirmationText: Label,
    val confirmationText2: Label,
    val extractInfo: Label
)
