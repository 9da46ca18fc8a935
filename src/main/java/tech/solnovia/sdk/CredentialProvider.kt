package tech.solnovia.sdk

@Suppress("WeakerAccess", "MemberVisibilityCanBePrivate", "unused", "LateinitUsage")
class CredentialProvider(
    internal val safetyNetApiKey: String = "",
    internal val configurationProvider: ConfigurationProvider,
) {
    /**
     * Every property below goes through this wrapper. It copies from configurationProvider on
     * first access and writes changes back to it.
     */
    internal val config = InMemoryConfigurationProvider(base = configurationProvider) // Configurations for the project

    /**
     * With the app adapter, setting client or gameUrl throws, because those setters throw there.
     */
    constructor(
        safetyNetApiKey: String = "",
        appConfigurationProvider: AppConfigurationProvider,
    ) : this(safetyNetApiKey, ConfigurationProviderOnAppImpl(appConfigurationProvider))

    /**
     * True once a userId is set, as read through config.
     */
    fun isUserDefined(): Boolean {
        return userId != null
    }

    /**
     * Client id, which defined your sdk
     */
    var client: String? by config::client

    /**
     * User id
     */
    var userId: String? by config::userId

    /**
     * Implementation defined data
     */
    var customData: String? by config::customData

    /**
     * The URL on which the game will be launched
     */
    var gameUrl: String? by config::gameUrl
}
