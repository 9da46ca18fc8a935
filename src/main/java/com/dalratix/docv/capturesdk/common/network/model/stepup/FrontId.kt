/*
 * Bundles one Buttons value and seven Label values, none nullable, into a data class whose
 * equality and copy cover all eight.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class FrontId(
    val buttons: Buttons,
    val learnMoreText2: Label,
    val learnMoreText1: Label,
    val helpTextLine3: Label,
    val helpTextLine2: Label,
    val helpTextLine1: Label,
    val header: Label,
    val verticalIdInstruction: Label
)
