/*
 * Checks a raw client key with the server, logging any failure and rethrowing it as
 * XpointSdkException.
 */
package tech.solnovia.sdk

suspend fun CommonSdk.isClientKeyValidSuspend(clientKey: String): Boolean = try {
    val (clientApiKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
    isClientKeyCorrect(clientKey = clientApiKey, environmentType = environmentType)
} catch (t: Throwable) {
    CommonSdk.logger.e(
        messageString = "Exception happened during isClientKeyValid",
        throwable = t,
    )
    // Only the message is passed on; the full throwable appears in the log above.
    throw XpointSdkException(t.message)
}
