/*
 * Wraps a single Boolean flag in a data class compared by value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class BarcodeOrMRZ(
    val value: Boolean
)
