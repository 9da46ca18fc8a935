/*
 * Keeps one process-wide SDK instance and sets it up on first use. init needs a context stored
 * through use, checks Google Play services, builds XpointSdkServices and publishes the instance.
 * It then subscribes to location updates, registers a Wi-Fi scan receiver, applies the
 * configuration values and starts the base SDK. A single shared flag tracks location updates:
 * init, login and checkIfInitiated try to subscribe, and wageringEnd unsubscribes. Each of these
 * steps is skipped when the flag already matches.
 */
package tech.solnovia.sdk

import android.content.Context
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.bugfender.sdk.Bugfender
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import io.michaelrocks.paranoid.a
import java.util.concurrent.atomic.AtomicBoolean
import tech.solnovia.data.LocationReceiver
import tech.solnovia.data.WifiScanReceiver

class XpointSdk internal constructor(services: XpointSdkServices) : CommonSdk(services) {
    companion object {
        private val logger = Logger.withTag("XpointSdk")
        private val BF_USER_ID = a.a(8512984749882891543L)
        private val BF_CLIENT = a.a(8512984852962106647L)
        private val BF_DEVICE_ID = a.a(8512984822897335575L)

        @JvmStatic
        @Synchronized
        fun getInstance(): XpointSdk {
            // Synchronized, so two first callers cannot both create an instance. Only the first
            // call builds one, with an InMemoryConfigurationProvider.
            return xpointSdk ?: init(a.a(8512986764222553367L), InMemoryConfigurationProvider()).also { xpointSdk = it }
        }

        @get:JvmStatic
        val apiInstance: XpointSdkApi
            get() = getInstance()

        /**
         * Returns null instead of creating an instance, so callers can test for setup without side
         * effects.
         */
        internal fun getInstanceUnsafe(): XpointSdk? {
            return xpointSdk
        }

        /**
         * Must run before init or getInstance, or init throws IllegalArgumentException.
         */
        internal fun use(context: Context) {
            appContext = context
        }

        /**
         * Minimum Google Play services version passed to the availability check in init.
         */
        private const val GOOGLE_PLAY_SERVICES_VERSION = 13000000
        /**
         * Both intervals are 10 000 ms, so updates are requested and accepted at most every 10
         * seconds.
         */
        private const val LOCATION_UPDATE_INTERVAL_MS: Long = 10_000L
        private const val LOCATION_FASTEST_UPDATE_INTERVAL_MS: Long = 10_000L

        @Volatile
        private var xpointSdk: XpointSdk? = null

        @Volatile
        private var appContext: Context? = null

        @Volatile
        private var storedSafetyNetApiKey: String? = null

        /**
         * Lives in the companion, so it is shared by every instance. It is true only while a
         * request made by subscribeLocationUpdates is registered.
         */
        private var locationUpdatesSubscribed = AtomicBoolean(false)

        @JvmStatic
        fun setLoggingSeverity(severity: Severity) {
            Logger.setMinSeverity(severity)
        }

        @JvmStatic
        @Throws(GooglePlayServicesRepairableException::class)
        fun init(
            safetyNetKey: String,
            configurationProvider: ConfigurationProvider
        ): XpointSdk {
            // A repeated init logs and returns the first instance, and its new key and
            // configurationProvider are ignored.
            val instance = xpointSdk
            if (instance != null) {
                logger.a(a.a(8512986970380983575L))
                return instance
            }

            // Stored before the context check, so the key is kept even when init then throws.
            storedSafetyNetApiKey = safetyNetKey

            val appContextReference = appContext
            if (appContextReference == null) {
                throw java.lang.IllegalArgumentException(a.a(8512987004740721943L))
            }

            // A missing or outdated Play services only logs an error and setup continues. A
            // repairable failure propagates as declared.
            try {
                GoogleApiAvailabilityLight.getInstance()
                    .verifyGooglePlayServicesIsAvailable(appContextReference, GOOGLE_PLAY_SERVICES_VERSION)
            } catch (e: GooglePlayServicesNotAvailableException) {
                logger.e(a.a(8512987129294773527L), e)
            }

            // Passes a reference to the stored key rather than its current value, so a key set
            // later by init(CredentialProvider) is visible through it.
            val services = XpointSdkServices(appContextReference, ::storedSafetyNetApiKey)

            XpointSdkServices.updateInstance(services)

            val xpoint = XpointSdk(services)

            // Published before subscribing and starting, so getInstanceUnsafe returns it from here
            // on.
            xpointSdk = xpoint

            Bugfender.setDeviceString(a.a(8512987399877713175L), services.environment.serialNumber())
            // false means a missing location permission only skips the subscription here.
            // checkIfInitiated later retries with throwing enabled.
            subscribeLocationUpdates(false)

            appContextReference.registerReceiver(
                WifiScanReceiver(),
                android.content.IntentFilter(a.a(8512987339748171031L))
            )

            // Only non-null configuration values are applied. Null ones leave the instance
            // unchanged.
            configurationProvider.client?.let { xpoint.updateClientKey(it) }
            configurationProvider.userId?.let { xpoint.updateUserId(it) }
            configurationProvider.customData?.let { xpoint.updateCustomData(it) }
            configurationProvider.clientBrand?.let { xpoint.updateClientBrand(it) }

            xpoint.start(
                {
                    // Both callbacks check the minimum severity first, so suppressed levels skip
                    // building the log entry.
                    if (logger.config.minSeverity <= Severity.Info) {
                        logger.processLog(Severity.Info, logger.tag, null, a.a(8512984466415050007L))
                    }
                },
                { error: String ->
                    if (logger.config.minSeverity <= Severity.Error) {
                        logger.processLog(Severity.Error, logger.tag, Error(error), a.a(8512997896777784599L))
                    }
                }
            )

            return xpoint
        }

        @JvmStatic
        fun enableTimeouts() {
        }

        /**
         * Returns at once when already subscribed. Without permission it is a no-op for allowThrow
         * false and throws RuntimeException for true.
         */
        private fun subscribeLocationUpdates(allowThrow: Boolean) {
            if (locationUpdatesSubscribed.get()) return

            val services = XpointSdkServices.getInstance()
            if (services.permissionChecker.hasLocationPermissions) {
                val locationRequest = LocationRequest.create()
                    .setInterval(LOCATION_UPDATE_INTERVAL_MS)
                    .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(LOCATION_FASTEST_UPDATE_INTERVAL_MS)
                services.locationProviderClient.requestLocationUpdates(
                    locationRequest,
                    LocationReceiver.getLocationPendingIntent(
                        services.appContext
                    )
                )
                locationUpdatesSubscribed.set(true)
            } else if (allowThrow) {
                throw RuntimeException(a.a(8512990243146063127L))
            }
        }

        /**
         * Builds the pending intent from the same app context as the subscription, so the client
         * can match the registration it removes.
         */
        private fun unsubscribeLocationUpdates() {
            if (locationUpdatesSubscribed.get()) {
                val services = XpointSdkServices.getInstance()
                services.locationProviderClient.removeLocationUpdates(
                    LocationReceiver.getLocationPendingIntent(services.appContext)
                )
                locationUpdatesSubscribed.set(false)
            }
        }
    }

    /**
     * Runs the base check, then requires location updates, which throws if location permission is
     * still missing.
     */
    override fun checkIfInitiated() {
        super.checkIfInitiated()
        subscribeLocationUpdates(true)
    }

    @Throws(GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    fun init(provider: CredentialProvider) {
        // Replaces the key that the services read through the reference passed in the companion
        // init.
        storedSafetyNetApiKey = provider.safetyNetApiKey

        provider.client?.let { updateClientKey(it) }
        provider.userId?.let { updateUserId(it) }
        // Unlike client and userId, customData is passed even when null.
        updateCustomData(provider.customData)
    }

    /**
     * Tags the Bugfender device with the user and client before the base login. It then retries
     * the location subscription, which init may have skipped for lack of permission.
     */
    override fun login(userId: String, clientKey: String?, customData: String?) {
        Bugfender.setDeviceString(a.a(8512984621033872663L), userId)
        Bugfender.setDeviceString(a.a(8512984586674134295L), clientKey)
        super.login(userId, clientKey, customData)
        subscribeLocationUpdates(false)
    }

    /**
     * Location updates stop before the base wagering end runs. A later login subscribes again.
     */
    override fun wageringEnd(onSuccess: (() -> Unit)?, onError: ((Exception) -> Unit)?) {
        unsubscribeLocationUpdates()
        super.wageringEnd(onSuccess, onError)
    }

    fun enableTimeout() {
    }
}
