/*
 * Serializable generic batch: metadata fields plus a set of rows, so equal rows collapse into one.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class Items<I: Item>(
    val idType: String,
    val systemInfo: SystemInfo,
    val userKey: UserKey,
    val collectionId: String,
    val rows: Set<I>
)
