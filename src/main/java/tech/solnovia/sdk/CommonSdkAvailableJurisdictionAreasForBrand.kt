/*
 * Brand-aware overload of the jurisdiction area lookup, sending the given client brand, possibly
 * null, in the request.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionAreaDictionaryRequest

suspend fun CommonSdk.availableJurisdictionAreasSuspend(
    clientKey: String,
    clientBrand: String?,
): List<XpointSdkApi.JurisdictionArea> {
    val (clientApiKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
    val result = xpointApi.jurisdictionAreaDictionary(
        clientKey = clientApiKey,
        JurisdictionAreaDictionaryRequest(
            clientBrand = clientBrand,
        ),
        environmentType = environmentType
    )
    // Areas are mapped one to one, keeping the server's order and count.
    return result.jurisdictionAreas.map { area ->
        area.toApiArea()
    }
}
