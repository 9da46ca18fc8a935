/*
 * Pairs an Int data field with a String status as one immutable value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class ConsentPostResponse(
    val data: Int,
    val status: String
)
