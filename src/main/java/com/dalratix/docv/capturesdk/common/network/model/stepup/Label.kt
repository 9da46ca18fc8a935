/*
 * Wraps one label string as an immutable value with generated equality and copy.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Label(
    val label: String
)
