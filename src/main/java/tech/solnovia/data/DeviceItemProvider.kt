/*
 * Builds a DeviceItem snapshot of the device and app from build constants, locale, time zone
 * offset, screen size, global settings, VPN state, the ad-tracking limit, the SafetyNet status,
 * the root-check summary, the mock-location flags and the USB state. The package name, language
 * and time offset are computed once when the provider is constructed. Screen resolution and app
 * version are computed lazily on first use, and everything else is read again on each
 * getDeviceItem call. getDeviceItem is suspending because it waits for the ad-tracking answer,
 * with a time limit.
 */
package tech.solnovia.data

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import co.touchlab.kermit.Logger
import kotlinx.coroutines.withTimeout
import tech.solnovia.dto.DeviceItem
import tech.solnovia.sdk.AaidProvider
import tech.solnovia.sdk.SafetyNetStatusProvider
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class DeviceItemProvider(
    private val context: Context,
    private val aaidProvider: AaidProvider,
    private val safetyNetStatusProvider: SafetyNetStatusProvider,
    private val connectivityManager: ConnectivityManager?
) {

    private val rootChecker = RootChecker(context)

    /**
     * Takes the most precise last known fix from the enabled providers and reports whether it is
     * mocked. It returns false when no provider has a fix, and null below API 18, where no mock
     * flag can be read.
     */
    private fun checkMockLocation(): Boolean? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)

        var bestLocation: Location? = null
        for (provider in providers) {
            val location = locationManager.getLastKnownLocation(provider)
                ?: continue
            // A smaller accuracy value is a tighter radius, so a 5 m fix replaces a 20 m one.
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> bestLocation?.isMock == true
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> bestLocation?.isFromMockProvider == true
            else -> null
        }
    }

    /**
     * A setting that is missing reads as the default 0, so only a stored value of exactly 1 counts
     * as enabled.
     */
    private fun isPreferenceEnabled(preferenceName: String): Boolean =
        (Settings.Global.getInt(context.contentResolver, preferenceName, 0) == 1)

    /**
     * The query is cut off after AAID_PROVIDER_TIMEOUT, which is 5 000 ms. A timeout then lands in
     * the catch below like any other failure.
     */
    private suspend fun isTrackingLimited() = try {
        withTimeout(AAID_PROVIDER_TIMEOUT) { aaidProvider.isLimitAdTrackingEnabled() }
    } catch (e: Throwable) {
        // on any failure or timeout tracking is treated as limited
        true
    }

    /**
     * From API 23 this checks whether the active network has VPN transport, and a missing active
     * network or missing capabilities gives false. On API 21–22 it asks for the VPN network type
     * instead. Older devices, or a null connectivity manager, always give false.
     */
    private fun vpnConnected(): Boolean {
        return if (connectivityManager != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    @Suppress("DEPRECATION")
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN)
                        ?.isConnectedOrConnecting() ?: false
                } else {
                    false
                }
            }
        else false
    }

    private val applicationPackage = context.packageName

    /**
     * This is the width and height in pixels, such as "1080x2340". It is cached on first access,
     * so a later rotation does not change it.
     */
    private val screenResolution by lazy {
        val displayMetrics = context.resources.displayMetrics
        "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    }

    /**
     * This is "" when the package lookup fails or versionName is null, and the value is kept for
     * the provider's lifetime.
     */
    private val applicationVersion by lazy {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
        .onFailure { logger.w(it) {"Problems during application version search"} }
        .getOrNull() ?: ""
    }

    /**
     * The offset includes daylight saving at construction time. For example, +5:30 is 19 800 000
     * ms, which becomes 330 minutes. Later time zone changes are not seen.
     */
    private val timeOffset = run {
        val mCal: Calendar = Calendar.getInstance()
        val offsetInMillis = mCal.getTimeZone().getOffset(mCal.getTimeInMillis())
        TimeUnit.MILLISECONDS.toMinutes(offsetInMillis.toLong()).toInt()
    }

    /**
     * This gives, for example, "en_US". A locale with no country gives "en_".
     */
    private val language = run {
        val locale = Locale.getDefault()
        "${locale.language}_${locale.country}"
    }

    /**
     * Arguments are evaluated in order, so the ad-tracking wait of up to 5 s comes before the
     * settings, VPN, SafetyNet, root and location reads. adId is always sent empty from here.
     */
    suspend fun getDeviceItem() = DeviceItem(
        adId = "",
        appPackage = applicationPackage,
        appVersion = applicationVersion,
        osVersion = Build.VERSION.RELEASE,
        fingerprint = Build.FINGERPRINT,
        brand = Build.BRAND,
        lang = language,
        limitAdTracking = isTrackingLimited(),
        model = Build.MODEL,
        resolution = screenResolution,
        sdkVersion = "4.0.1",
        timeOffset = timeOffset,
        manufacter = Build.MANUFACTURER,
        product = Build.PRODUCT,
        device = Build.DEVICE,
        board = Build.BOARD,
        apiLevel = Build.VERSION.SDK_INT,
        tags = Build.TAGS,
        devEnabled = isPreferenceEnabled(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED),
        adbEnabled = isPreferenceEnabled(Settings.Global.ADB_ENABLED),
        // the mock location setting (a secure one) is only read below API 23, otherwise false
        mockEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1,
        vpnConnected = vpnConnected(),
        jwsResult = safetyNetStatusProvider.getSafetyNetStatus(),
        checks = rootChecker.checkDevice(),
        mockLocationEnabled = checkMockLocation(),
        hasUsbConnection = UsbChecker.isUsbConnected(context),
        isCharging = UsbChecker.isUsbPluggedIn(context)
    )

    companion object {
        private val logger = Logger.withTag("DeviceItemProvider")
        private const val AAID_PROVIDER_TIMEOUT = 5_000L
    }
}
