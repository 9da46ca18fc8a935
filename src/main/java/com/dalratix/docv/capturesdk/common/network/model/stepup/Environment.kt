/*
 * Pairs a name with an integer id; equality compares both fields.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Environment(
    val name: String,
    val id: Int
)
