/*
 * Defines the server verdict with its allow flag, ready-made results for no check yet and for
 * waiting, and conversions into CheckResult and the API's area type.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.JurisdictionArea

/**
 * The server's verdict; NONE stands for no check result yet.
 */
@Serializable
enum class CheckResponseStatus(val allowed: Boolean) {
    /**
     * Only ALLOWED grants access; WAITING and NONE are treated like DENIED.
     */
    ALLOWED(true),
    DENIED(false),
    WAITING(false),
    NONE(false)
}

internal val emptyCheckResult = CheckResult(status = CheckResponseStatus.NONE)

internal val waitingEmptyCheckResult = CheckResult(status = CheckResponseStatus.WAITING)

internal fun CheckStatus.toResult() = CheckResult(requestId, status, errors, nextCheckInterval, nextCheckType, jwt)

internal fun JurisdictionArea.toApiArea() = XpointSdkApi.JurisdictionArea(id, name)
