/*
 * Bundles one Buttons value and three Label values, none nullable, compared by value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class IDConfirmation(
    val faceWarning: Label,
    val buttons: Buttons,
    val primaryText: Label,
    val header: Label
)
