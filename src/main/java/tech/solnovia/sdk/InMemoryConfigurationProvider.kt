/*
 * Holds configuration values in memory, optionally mirroring a base ConfigurationProvider. Values
 * come either from constructor arguments or, lazily, from the base, never from both. Each getter
 * and setter first calls initialized() so that the base copy happens before the first read or
 * write. Setters then store the value locally and forward it to the base.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

internal class InMemoryConfigurationProvider(
    client_: String? = null,
    userId_: String? = null,
    gameUrl_: String? = null,
    customData_: String? = null,
    clientBrand_: String? = null,
    private val base: ConfigurationProvider? = null,
) : ConfigurationProvider {
    private var inited: AtomicReference<Boolean> = AtomicReference(false)
    private val clientReference: AtomicReference<String?> = AtomicReference(client_)
    private val userIdReference: AtomicReference<String?> = AtomicReference(userId_)
    private val gameUrlReference: AtomicReference<String?> = AtomicReference(gameUrl_)
    private val clientBrandReference: AtomicReference<String?> = AtomicReference(clientBrand_)
    private val customDataReference: AtomicReference<String?> = AtomicReference(customData_)

    /**
     * Synchronized so that concurrent first accesses copy from the base only once. The copy is
     * skipped after that, and always skipped when base is null.
     */
    @Synchronized
    fun initialized(): InMemoryConfigurationProvider {
        if (base != null && !inited.value) {
            clientReference.value = base.client
            userIdReference.value = base.userId
            gameUrlReference.value = base.gameUrl
            customDataReference.value = base.customData
            clientBrandReference.value = base.clientBrand
            inited.value = true
        }
        return this
    }

    init {
        // Any non-null explicit value combined with a base throws, because initialized() would
        // otherwise overwrite those values with the base's.
        if ((client_ != null || userId_ != null || gameUrl_ != null || customData_ != null || clientBrand_ != null) && base != null) {
            throw RuntimeException("Either base or value fields should be filled")
        }
    }

    override var client: String?
        get() = initialized().clientReference.value
        set(value) {
            initialized().clientReference.value = value
            // A base that rejects writes throws here, after the local value has already changed.
            base?.client = value
        }
    override var clientBrand: String?
        get() = initialized().clientBrandReference.value
        set(value) {
            initialized().clientBrandReference.value = value
            base?.clientBrand = value
        }
    override var customData: String?
        get() = initialized().customDataReference.value
        set(value) {
            initialized().customDataReference.value = value
            base?.customData = value
        }
    override var gameUrl: String?
        get() = initialized().gameUrlReference.value
        set(value) {
            initialized().gameUrlReference.value = value
            base?.gameUrl = value
        }
    override var userId: String?
        get() = initialized().userIdReference.value
        set(value) {
            initialized().userIdReference.value = value
            base?.userId = value
        }

    /**
     * Clears only the local values. The base is not destroyed and inited stays true, so later
     * reads return null rather than copying from the base again.
     */
    override fun destroy() {
        clientReference.value = null
        userIdReference.value = null
        gameUrlReference.value = null
        customDataReference.value = null
        clientBrandReference.value = null
    }
}
