/*
 * Wraps a single Websdk value in a data class compared by value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class FlowData(
    val websdk: Websdk
)
