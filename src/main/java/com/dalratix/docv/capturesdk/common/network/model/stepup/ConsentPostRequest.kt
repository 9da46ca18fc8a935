/*
 * Wraps a single non-null Boolean consent flag in an immutable value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class ConsentPostRequest(
    val consent: Boolean
)
