/*
 * Read-only value grouping event, account and reference ids, environment string and a StartConfig.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Data(
    val isInternal: Boolean,
    val eventId: String,
    val accountId: Int,
    val referenceId: String,
    val environment: String,
    val config: StartConfig
)
