/*
 * Holds one read-only Boolean; copy derives a changed instance instead.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class EnableSelfie(
    val value: Boolean
)
