/*
 * Wraps one Boolean; two instances are equal exactly when their values match.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class EnableFarSelfie(
    val value: Boolean
)
