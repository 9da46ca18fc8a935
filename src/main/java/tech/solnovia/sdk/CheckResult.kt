/*
 * Serializable outcome of a check, holding a status, optional errors, the next check's interval
 * and type, and an optional JWT. The helpers below flatten the error list into display text.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

@Serializable
data class CheckResult(
    val requestId: String? = null,
    val status: CheckResponseStatus,
    val errors: List<CheckResponseError>? = null,
    val nextCheckInterval: Int,
    internal val nextCheckType: CheckRequestType,
    val jwt: String?
) {
    // Uses the INTERVAL check type for the next check
    constructor(
        requestId: String? = null,
        status: CheckResponseStatus,
        errors: List<CheckResponseError>? = null,
        nextCheckInterval: Int = 0,
        jwt: String? = null
    ) : this(requestId, status, errors, nextCheckInterval, CheckRequestType.INTERVAL, jwt)

    /**
     * Joins the descriptions with a blank line between them, and gives an empty string when errors
     * is null or empty.
     */
    fun errorDescription(): String {
        return errors?.takeIf { it.isNotEmpty() }
            ?.joinToString("\n\n") { it.description } ?: ""
    }

    /**
     * Joins the errors the same way, so code 5 with description x becomes "Error 5: x " with a
     * trailing space.
     */
    fun errorDescriptionWithCodes(): String {
        return errors?.takeIf { it.isNotEmpty() }
            ?.joinToString("\n\n") { "Error ${it.code}: ${it.description} " } ?: ""
    }
}
