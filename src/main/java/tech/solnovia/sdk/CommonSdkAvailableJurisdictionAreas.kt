/*
 * Fetches the jurisdiction area dictionary for a client key with no brand filter, converting each
 * returned area to the public area type.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionAreaDictionaryRequest

suspend fun CommonSdk.availableJurisdictionAreasSuspend(clientKey: String): List<XpointSdkApi.JurisdictionArea> {
    val (clientApiKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
    // Brand stays null here; the other overload sends a given brand.
    val result = xpointApi.jurisdictionAreaDictionary(
        clientKey = clientApiKey,
        JurisdictionAreaDictionaryRequest(
            clientBrand = null,
        ),
        environmentType = environmentType
    )
    return result.jurisdictionAreas.map { area ->
        area.toApiArea()
    }
}
