/*
 * Fetches the game types offered for a client key, optional brand and optional jurisdiction area,
 * converting the request area to the API type.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.GameTypesRequest
import tech.solnovia.dto.JurisdictionArea

suspend fun CommonSdk.availableGameTypesSuspend(
    clientKey: String,
    clientBrand: String?,
    area: XpointSdkApi.JurisdictionArea?,
): List<GameType> {
    // The raw key is split into the API key and environment type used for the call.
    val (clientApiKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
    val result = xpointApi.gameTypes(
        clientKey = clientApiKey,
        gameTypesRequest = GameTypesRequest(
            clientBrand = clientBrand,
            jurisdictionArea = area?.let {
                JurisdictionArea(
                    id = it.id,
                    name = it.name,
                )
            },
        ),
        environmentType = environmentType
    )
    // Names that GameType.byName cannot map are dropped rather than failing the call.
    return result.gameTypes.mapNotNull { GameType.byName(it) }
}
