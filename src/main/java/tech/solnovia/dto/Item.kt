package tech.solnovia.dto

/**
 * A collected row: the advertising id it was taken with, when, and its local id if stored.
 */
interface Item {
    val adId: String
    val timestamp: Long
    val localId: Long?
}
