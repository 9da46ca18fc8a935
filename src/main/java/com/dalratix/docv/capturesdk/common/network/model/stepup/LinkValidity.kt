/*
 * Holds one integer value, compared and copied by value as a data class.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class LinkValidity(
    val value: Int
)
