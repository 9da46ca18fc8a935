/*
 * Gets a SafetyNet attestation result for the device from Google Play services and caches the
 * outcome in storedJwsRef. When the device id or the API key is empty, getSafetyNetStatus returns
 * a fixed string without caching it. Otherwise it returns the cached value if there is one. If
 * not, it makes up to two attestation attempts, each limited to ten seconds and using a fresh
 * nonce built from a device-id string. The first non-null outcome is cached and returned. If both
 * attempts yield nothing, a fixed string is cached, so later calls skip attestation.
 */
package tech.solnovia.sdk

import android.content.Context
import co.touchlab.kermit.Logger
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import io.michaelrocks.paranoid.a
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import tech.solnovia.AtomicReference
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

internal class SafetyNetStatusProvider(
    private val context: Context,
    private val safetyNetApiKeyProvider: () -> String?,
    private val deviceIdProvider: () -> String
) {

    companion object {
        private val logger = Logger.withTag("SafetyNetStatusProvider")
        private const val SAFETYNET_PROVIDER_TIMEOUT = 10_000L
        private const val DEFAULT_MAX_ATTEMPTS = 2
    }

    private val random = SecureRandom()
    private val storedJwsRef = AtomicReference<String?>(null)

    /**
     * Layout: 24 random bytes, then nonceBody encoded in the platform default charset. The return
     * inside use exits the function after the stream is closed.
     */
    private fun generateNonce(nonceBody: String): ByteArray {
        return ByteArrayOutputStream().use {
            val bytes = ByteArray(24)
            random.nextBytes(bytes)
            it.write(bytes)
            it.write(nonceBody.toByteArray())
            return it.toByteArray()
        }
    }

    internal suspend fun getSafetyNetStatus(): String? {
        val deviceId = deviceIdProvider()
        if (deviceId.isEmpty()) {
            return a.a(8512987507251895575L)
        }

        val apiKey = safetyNetApiKeyProvider()
        if (apiKey == null || apiKey.isEmpty()) {
            return a.a(8512987502956928279L)
        }

        // Any cached value, including a failure string, is returned without attesting again.
        storedJwsRef.value?.let { return it }

        for (i in 0 until DEFAULT_MAX_ATTEMPTS) {
            val result = runCatching {
                // A timeout throws inside runCatching, so it becomes a failure that is logged, and
                // the loop moves on to the next attempt.
                withTimeout(SAFETYNET_PROVIDER_TIMEOUT) {
                    val nonce = generateNonce(a.a(8512985411307855127L) + deviceId)
                    val response = SafetyNet.getClient(context)
                        .attest(nonce, apiKey)
                        .await()
                    response.jwsResult
                }
            }.recoverCatching {
                // Only this exception type is turned into a result string, the rest are rethrown
                when (it) {
                    is GooglePlayServicesNotAvailableException -> a.a(8512987498661960983L)
                    else -> throw it
                }
            }.onFailure {
                // For an ApiException, the message wraps the exception's string form between two
                // fixed strings.
                logger.w(it) {
                    when (it) {
                        is ApiException -> a.a(8512987494366993687L) + it + a.a(8512987623216012567L)
                        else -> it.message ?: a.a(8512987709115358487L)
                    }
                }
            }.onSuccess {
                logger.d { a.a(8512987704820391191L) }
            }.getOrNull()
            // A recovered GooglePlayServicesNotAvailableException also lands here, so it is cached
            // and ends the loop.
            // A null jwsResult goes on to the next attempt.
            result?.let {
                storedJwsRef.value = it
                return it
            }
        }
        // Reached when both attempts gave null, for example two timeouts.
        storedJwsRef.value = a.a(8512987880914050327L)

        return a.a(8512987876619083031L)
    }
}
