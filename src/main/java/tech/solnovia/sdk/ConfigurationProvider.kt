package tech.solnovia.sdk

interface ConfigurationProvider {
    var client: String?
    var clientBrand: String?
    var customData: String?
    var gameUrl: String?
    var userId: String?
    fun destroy()
}

/**
 * The host app's configuration; client and game URL are read only.
 */
interface AppConfigurationProvider {
    val client: String?
    val gameUrl: String?
    var customData: String?
    var userId: String?
    fun destroy()
}
