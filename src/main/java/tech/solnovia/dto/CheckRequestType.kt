package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Why a check is asked for. The first check of a wagering session gets a single attempt; force
 * checks send fresh data and wait for the server's force-check job.
 */
@Serializable
enum class CheckRequestType {
    INTERVAL,
    WAGERING_START,
    FORCE,
    FORCE_CHANGE_IP,
    JURISDICTION_AREA;

    fun isFirstCheck(): Boolean = this == WAGERING_START

    fun isForceCheck(): Boolean = this == WAGERING_START || this == FORCE || this == FORCE_CHANGE_IP
}
