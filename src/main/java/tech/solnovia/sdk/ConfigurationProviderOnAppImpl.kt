/*
 * Adapts an AppConfigurationProvider to the ConfigurationProvider interface. Client, gameUrl,
 * customData and userId are read from the wrapped provider. Only customData and userId writes are
 * passed through, while client and gameUrl writes throw.
 */
package tech.solnovia.sdk

internal class ConfigurationProviderOnAppImpl(private val appConfigurationProvider: AppConfigurationProvider) :
    ConfigurationProvider {
    override var client: String?
        get() = appConfigurationProvider.client
        set(_) {
            // InMemoryConfigurationProvider's client setter forwards to its base, so setting
            // client through such a wrapper over this adapter throws after the cached value has
            // changed.
            throw RuntimeException("client can't be updated")
        }
    /**
     * An app configuration provider has no brand: clientBrand reads as null and throws on write.
     */
    override var clientBrand: String?
        get() = null
        set(_) {
            throw RuntimeException("clientBrand can't be updated")
        }
    override var customData: String?
        get() = appConfigurationProvider.customData
        set(value) {
            appConfigurationProvider.customData = value
        }
    override var gameUrl: String?
        get() = appConfigurationProvider.gameUrl
        set(_) {
            throw RuntimeException("game url can't be updated")
        }
    override var userId: String?
        get() = appConfigurationProvider.userId
        set(value) {
            appConfigurationProvider.userId = value
        }

    override fun destroy() {
        appConfigurationProvider.destroy()
    }
}
