/*
 * Holds seven button entries as one immutable value; license and helpButton share the Label type.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Button(
    val secondary: Secondary,
    val primary: Primary,
    val resubmit: Resubmit,
    val license: Label,
    val passport: Passport,
    val helpButton: Label,
    val start: Start
)
