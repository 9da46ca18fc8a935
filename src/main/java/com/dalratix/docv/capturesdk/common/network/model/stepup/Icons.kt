/*
 * Pairs a Label for govt with a Selfie value, as an immutable data holder.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class Icons (
    val govt: Label,
    val selfie: Selfie
)
