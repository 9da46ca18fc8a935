package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Отладочная информация.
 */
@Serializable
data class DebugInfo(
    val backendVersion: String,
    val message: String? = null
)
