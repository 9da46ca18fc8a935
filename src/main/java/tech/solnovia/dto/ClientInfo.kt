package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Client information
 *
 * @property sessionId User session ID
 * @property requestId Request ID
 * @property userId User ID
 * @property deviceId Device ID
 * @property clientBrand Client brand identifier
 * @property customData Custom data
 * @property systemInfo System information
 * @property deviceInfo Device information
 */
@Serializable
data class ClientInfo(
    val sessionId: String,
    val requestId: String,
    val userId: String,
    val deviceId: String,
    val systemInfo: SystemInfo,
    val deviceInfo: DeviceInfo,
    val clientBrand: String?,
    val customData: String?,
    /** Тип запроса проверки */
    val requestType: CheckRequestType? = null,
    /** Фаза проверки */
    val checkPhase: CheckPhase? = null,
    /** ID исходного запроса */
    val initialRequestId: String? = null,
    val jurisdictionArea: JurisdictionArea? = null
)
