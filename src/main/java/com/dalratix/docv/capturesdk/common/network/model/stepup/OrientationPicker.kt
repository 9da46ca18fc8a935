/*
 * Holds six Label texts, including two help-text lines, plus one Buttons value, as immutable data
 * compared by value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class OrientationPicker(
    val horizontalIdLabel: Label,
    val buttons: Buttons,
    val helpTextLine2: Label,
    val verticalIdLabel: Label,
    val helpTextLine1: Label,
    val header: Label,
    val description: Label
)
