package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Уникальный ключ пользователя
 * @param deviceId идентификатор устройства
 * @param userId идентификатор пользователя
 * @param clientBrand брэнд
 * @param jurisdictionArea юридиктическая зона
 */
@Serializable
data class UserKey(
    val deviceId: String,
    val userId: String,
    val clientBrand: String? = null,
    val jurisdictionArea: JurisdictionArea? = null
)
