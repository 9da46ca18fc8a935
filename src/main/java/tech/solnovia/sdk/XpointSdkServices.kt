/*
 * Builds and holds the SDK's shared services: the app context, advertising-ID, permission,
 * location and integrity-status providers, an HTTP-backed API client and an environment that
 * bundles them. The companion keeps one volatile instance, which updateInstance sets and
 * getInstance reads. getInstance throws until updateInstance has run, so it must run before other
 * SDK calls. The lazy deviceId is passed on as a property reference, so providers compute it only
 * on first read.
 */
package tech.solnovia.sdk

import android.content.Context
import android.provider.Settings

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import io.ktor.client.engine.okhttp.OkHttp

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.time.Duration

import kotlinx.coroutines.delay

import tech.solnovia.currentTimestamp

internal class XpointSdkServices(
    context: Context,
    safetyNetApiKey: () -> String?
) : CommonSdkServices {

    companion object {
        /**
         * Volatile makes a write from updateInstance on one thread visible to readers on other
         * threads; there is no lock, so the last call wins.
         */
        @Volatile
        private var instance: XpointSdkServices? = null

        @JvmStatic
        fun updateInstance(services: XpointSdkServices) {
            instance = services
        }

        @JvmStatic
        fun getInstance() = instance
            ?: throw IllegalArgumentException(
                "The Xpoint SDK is not initialized! " +
                    "Make sure to call init before calling other methods."
            )

        /**
         * Returns null instead of throwing when no instance has been set.
         */
        @JvmStatic
        fun getInstanceUnsafe() = instance

        /**
         * Seconds; used for both the connect and read timeouts below.
         */
        private const val TIMEOUT: Long = 30
    }

    /**
     * Keeping only the application context means no Activity is held for the process lifetime.
     */
    internal val appContext: Context = context.applicationContext
    private val aaidProvider = AaidProvider(appContext)
    internal val permissionChecker = PermissionChecker(appContext)

    internal val locationProviderClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    // Stable per-device UUID derived from ANDROID_ID
    private val deviceId by lazy {
        // nameUUIDFromBytes builds an MD5 name-based UUID, so the same ANDROID_ID always gives the
        // same string.
        UUID.nameUUIDFromBytes(
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
                .toByteArray(charset("utf8"))
        ).toString()
    }

    private val safetyNetStatusProvider =
        SafetyNetStatusProvider(appContext, safetyNetApiKey, this::deviceId)

    override val currentTimeMillis: () -> Long = ::currentTimestamp

    override val delayWrapper: suspend (duration: Duration) -> Unit = ::delay

    /**
     * getHttpClient is a lambda, so it builds a new OkHttp engine each time it is invoked.
     */
    override val xpointApi: XpointApiImpl = XpointApiImpl(
        currentTimeMillis = currentTimeMillis,
        getHttpClient = {
            OkHttp.create {
                config {
                    retryOnConnectionFailure(true)
                    connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    readTimeout(TIMEOUT, TimeUnit.SECONDS)
                }
            }
        }
    )

    val androidEnvironment = AndroidEnvironment(
        aaidProvider,
        "app name",
        appContext,
        permissionChecker,
        safetyNetStatusProvider,
        this::deviceId,
        currentTimeMillis
    )

    override val environment: AndroidEnvironment = androidEnvironment
}
