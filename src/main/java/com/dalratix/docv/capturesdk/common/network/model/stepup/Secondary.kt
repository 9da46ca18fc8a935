package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Common data model representing concrete button style
 */
data class Secondary(
    val backgroundColor: String,
    val borderColor: String,
    val color: String,
    val borderRadius: String,
    val shadow: String,
    val borderWidth: String,
    val width: String,
    val fontSize: String,
    val fontWeight: String,
)
