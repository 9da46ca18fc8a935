/*
 * Exercises each device-risk provider under Robolectric by shaping what the platform reports:
 * shadowed system services, secure settings, configuration qualifiers, a sticky broadcast and
 * sensors. A test passes an anonymous callback to captureData, keeps what the callback receives,
 * and then reads the flattened values from getPretty under keys such as network_connectionType or
 * location_latitude. Most providers call back before captureData returns, so their results can be
 * asserted at once. The location test idles the main looper and the advertising test waits on a
 * latch first. Values a host passes in before captureData (a location, a step count, EXIF pairs)
 * come back through the same callback and map.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.ActivityManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import androidx.ads.identifier.AdvertisingIdInfo
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DocumentVerificationModel
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.LocationModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.PedometerModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider
import com.dalratix.idplus.devicerisk.androidsdk.provider.accessibility.AccessibilityInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.advertising.AdvertisingIdProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.exif.EXIFDataProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.info.DeviceInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.locale.LocaleInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.location.LocationSensorProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.network.NetworkProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.pedometer.PedometerSensorProvider
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers

/**
 * Each provider as a host drives it: consent, captureData with its callback, then getPretty.
 */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    /**
     * setup drives the activity through creation to resumed, and JUnit builds a fresh test
     * instance, and so a fresh activity, for each test.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * The map starts empty, so every key read afterwards was put there by the provider.
     */
    private fun pretty(provider: Provider) = provider.getPretty(mutableMapOf())

    /**
     * Advances the paused main looper's clock by the given seconds and runs all work due by then;
     * with the default of 0 it runs only work already due.
     */
    private fun idleMainLooper(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The qualifiers give night mode, a qwerty keyboard and dpad navigation, which come back as
     * darker system colours, the keyboard type and the navigation type.
     */
    @Test
    @Config(qualifiers = "night-qwerty-dpad")
    fun accessibilityProviderReportsSettings() {
        // Enabled accessibility is expected as isAssistiveTouchRunning, and enabled captioning as
        // closedCaptionsEnabled.
        shadowOf(activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).setEnabled(true)
        shadowOf(activity.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager).setEnabled(true)
        // Writes the raw secure setting by its key string; the provider is expected to report it
        // as isHighContrastEnabled.
        Settings.Secure.putInt(activity.contentResolver, "high_text_contrast_enabled", 1)
        var reported: AccessibilityDataModel? = null
        val provider = AccessibilityInfoProvider("accessibility")
        provider.captureData(activity, object : Interfaces.AccessibilityInfoCallbackGeneric {
            override fun onAccessibilityInfo(accessibilityInfo: AccessibilityDataModel) { reported = accessibilityInfo }
        })

        // reported is already set here because the callback ran inside captureData.
        assertEquals("qwerty", reported?.accessibilityKeyboardType)
        val map = pretty(provider)
        assertEquals("true", map["accessibility_isAssistiveTouchRunning"])
        assertEquals("true", map["accessibility_darkerSystemColorsEnabled"])
        assertEquals("true", map["accessibility_closedCaptionsEnabled"])
        assertEquals("true", map["accessibility_isHighContrastEnabled"])
        assertEquals("dpad", map["accessibility_navigationType"])
        assertEquals("true", map["accessibility_physicalKey"])
    }

    /**
     * Passes null where other tests pass the activity: the network and accessibility providers
     * must still deliver a model, and the advertising provider must call back exactly once, with
     * null.
     */
    @Test
    fun accessibilityNetworkAndAdvertisingProvidersReportWithoutAnActivity() {
        var network: NetworkModel? = null
        NetworkProvider("network").captureData(null, object : Interfaces.NetworkCallbackGeneric {
            override fun onNetwork(networkModel: NetworkModel) { network = networkModel }
        })
        var accessibility: AccessibilityDataModel? = null
        AccessibilityInfoProvider("accessibility").captureData(null, object : Interfaces.AccessibilityInfoCallbackGeneric {
            override fun onAccessibilityInfo(accessibilityInfo: AccessibilityDataModel) { accessibility = accessibilityInfo }
        })
        val advertising = mutableListOf<AdvertisingIdInfo?>()
        // This provider also takes the activity in its constructor, so only captureData's argument
        // is null.
        AdvertisingIdProvider(activity, "advertising").captureData(null, object : Interfaces.AdvertisingCallbackGeneric {
            override fun onAdvertising(advertisingIdInfo: AdvertisingIdInfo?) { advertising += advertisingIdInfo }
        })
        // Five seconds of main-looper time lets any posted or delayed callback arrive before the
        // assertions.
        idleMainLooper(5)

        assertTrue(network != null && accessibility != null)
        // Collecting into a list also shows that the callback did not fire a second time.
        assertEquals(listOf<AdvertisingIdInfo?>(null), advertising)
    }

    @Test
    fun networkProviderReportsCarrierConnectionAndVpn() {
        // These telephony values become the single cell-network entry, which appears at index 0 in
        // the pretty map.
        val telephony = shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setNetworkOperatorName("Carrier")
        telephony.setSimCountryIso("us")
        // The operator string is split after its first three digits: 310 is expected as the
        // country code and 260 as the network code.
        telephony.setNetworkOperator("310260")
        // A voice-capable device is expected to show up as allowsVOIP true, and an SMS-capable one
        // as canSendText true.
        telephony.setVoiceCapable(true)
        telephony.setIsSmsCapable(true)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // mTypeName is the field getTypeName reads; setting it to WIFI makes connectionType come
        // out lower-cased as wifi.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                .also { ReflectionHelpers.setField(it, "mTypeName", "WIFI") }
        )
        // Capabilities with the VPN transport are attached to the active network, and the provider
        // reports them in vpnStatus.
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, vpn)
        val wifiInfo = ShadowWifiInfo.newInstance()
        // The SSID is set inside double quotes, as Android returns UTF-8 SSIDs, and the expected
        // wifiNetwork has the quotes removed.
        shadowOf(wifiInfo).setSSID("\"Home\"")
        shadowOf(activity.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
        var reported: NetworkModel? = null
        val provider = NetworkProvider("network")
        provider.captureData(activity, object : Interfaces.NetworkCallbackGeneric {
            override fun onNetwork(networkModel: NetworkModel) { reported = networkModel }
        })

        assertEquals("Carrier", reported?.networkModelCellnetwork?.single()?.carrierName)
        val map = pretty(provider)
        assertEquals("310", map["network_0_mobileCountryCode"])
        assertEquals("260", map["network_0_mobileNetworkCode"])
        assertEquals("true", map["network_0_allowsVOIP"])
        assertEquals("us", map["network_0_isoCountryCode"])
        assertEquals("true", map["network_canSendText"])
        assertEquals("wifi", map["network_connectionType"])
        assertEquals("true_", map["network_vpnStatus"])
        assertEquals("Home", map["network_wifiNetwork"])
    }

    @Test
    fun locationProviderReportsGpsFix() {
        // Fine-location permission and an enabled GPS provider let userConsentProvided return
        // Granted and let the provider listen for GPS updates.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val reported = mutableListOf<Location?>()
        val provider = LocationSensorProvider("location")
        assertEquals(Provider.DeviceRiskUserConsentStatus.Granted, provider.userConsentProvided(activity))
        provider.captureData(activity, object : Interfaces.LocationCallbackGeneric {
            override fun onLocationChanged(location: Location?) { reported += location }
            override fun onProviderDisabled(provider: String) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        })
        // The timestamp of 1 700 000 000 000 ms must come back as getDate of the same value, and
        // verticalAccuracyMeters 3f as the Float string 3.0.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.52
            longitude = 13.405
            altitude = 34.0
            time = 1_700_000_000_000
            verticalAccuracyMeters = 3f
        }
        // The fix is simulated after captureData so that it reaches the provider's listener, and
        // idling delivers it.
        shadowOf(locationManager).simulateLocation(fix)
        idleMainLooper(5)

        // reported keeps every location passed to the callback, and the last one must be the
        // simulated fix.
        assertEquals(52.52, reported.last()!!.latitude, 0.0)
        val map = pretty(provider)
        assertEquals("52.52", map["location_latitude"])
        assertEquals("13.405", map["location_longitude"])
        assertEquals("3.0", map["location_verticalAccuracy"])
        assertEquals(getDate(1_700_000_000_000), map["location_timestamp"])
        // After the fix no GPS listener remains registered with the location manager.
        assertEquals(emptyList<Any>(), shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
    }

    @Test
    fun locationProviderReportsHostLocationBeforeAnyFix() {
        var reported: Location? = null
        val provider = LocationSensorProvider("location")
        // The host location is passed before captureData, and with no fix yet the callback
        // receives a Location built from these strings.
        provider.passLocationData(LocationModel(latitude = "40.7", longitude = "-74.0", timestamp = "1700000000000"))
        provider.captureData(activity, object : Interfaces.LocationCallbackGeneric {
            override fun onLocationChanged(location: Location?) { reported = location }
            override fun onProviderDisabled(provider: String) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        })

        // The latitude is parsed from the string 40.7, while the pretty map keeps the host's
        // longitude string -74.0 as given.
        assertEquals(40.7, reported!!.latitude, 0.0)
        assertEquals("-74.0", pretty(provider)["location_longitude"])
    }

    /**
     * de-rDE selects German in Germany: language is expected as de-de, userPreferredLanguages as
     * de_de and regionCode as de.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    fun localeProviderReportsLanguageAndTimeZone() {
        // Kolkata is 5 h 30 min ahead of UTC, or 330 minutes, and timezoneOffset is expected as
        // -330, that offset with its sign reversed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        var reported: LocaleInfoModel? = null
        val provider = LocaleInfoProvider("locale")
        provider.captureData(activity, object : Interfaces.LocaleInfoCallbackGeneric {
            override fun onLocaleInfo(localeInfo: LocaleInfoModel) { reported = localeInfo }
        })

        assertEquals("de", reported?.languageCode)
        val map = pretty(provider)
        assertEquals("de-de", map["language"])
        assertEquals("de", map["locale_regionCode"])
        assertEquals("Asia/Kolkata", map["timezone"])
        assertEquals("-330", map["timezoneOffset"])
        assertEquals("de_de", map["locale_userPreferredLanguages"])
    }

    @Test
    fun pedometerProviderReportsStep() {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Both step sensors are registered with the shadow sensor manager, but only the step
        // detector is sent an event.
        val stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        shadowOf(sensorManager).addSensor(stepDetector)
        var reported: PedometerModel? = null
        val provider = PedometerSensorProvider("pedometer")
        // Consent is Granted here although the test grants no permission.
        assertEquals(Provider.DeviceRiskUserConsentStatus.Granted, provider.userConsentProvided(activity))
        provider.captureData(activity, object : Interfaces.SensorChangedCallbackGeneric {
            override fun onPedometerChanged(pedometerModel: PedometerModel?) { reported = pedometerModel }
        })
        // One step-detector event of value 1f goes to listeners of that sensor and is reported as
        // the Float string 1.0, both in stepsNumber and under motion/pedometer.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepDetector, floatArrayOf(1f)).build(), stepDetector)

        assertEquals("1.0", reported?.stepsNumber)
        assertEquals("1.0", pretty(provider)["motion/pedometer"])
    }

    @Test
    fun pedometerProviderReportsHostSteps() {
        var reported: PedometerModel? = null
        val provider = PedometerSensorProvider("pedometer")
        // With no sensors added, the host step count passed before captureData is reported
        // unchanged in both the callback and the map.
        provider.passPedometerData(PedometerModel("250"))
        provider.captureData(activity, object : Interfaces.SensorChangedCallbackGeneric {
            override fun onPedometerChanged(pedometerModel: PedometerModel?) { reported = pedometerModel }
        })

        assertEquals("250", reported?.stepsNumber)
        assertEquals("250", pretty(provider)["motion/pedometer"])
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun deviceInfoProviderReportsDevice() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registers 1000 total, 400 free and 300 available blocks; diskSpace is expected to be
        // total blocks times the 4096-byte block size that ShadowStatFs reports, i.e. 4 096 000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300)
        // A fingerprint that starts with generic is expected to mark the device as an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:15")
        // The secure ANDROID_ID is expected back as identifierForVendor.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000 })
        // A sticky broadcast stays readable after it is sent; level 17 of scale 20 gives 85
        // percent, reported as 85 and, together with the charging status, as charging|85.
        activity.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 17).putExtra(BatteryManager.EXTRA_SCALE, 20)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        )
        var reported: DeviceInfoModel? = null
        val provider = DeviceInfoProvider("device")
        provider.captureData(activity, object : Interfaces.DeviceInfoCallbackGeneric {
            override fun onDeviceInfo(deviceInfo: DeviceInfoModel) { reported = deviceInfo }
        })

        assertEquals("Android", reported?.systemName)
        val map = pretty(provider)
        assertEquals((1000L * 4096).toString(), map["device_diskSpace"])
        assertEquals("4000000000", map["deviceMemory"])
        assertEquals("landscape", map["device_orientation"])
        assertEquals("tablet", map["device_userInterfaceIdiom"])
        assertEquals("85", map["device_batteryLevel"])
        assertEquals("charging|85", map["batteryAPI"])
        assertEquals("a1b2c3", map["device_identifierForVendor"])
        assertEquals("true", map["device_isEmulator"])
        val metrics = activity.resources.displayMetrics
        // The expected resolution is read from the activity's own display metrics, so it follows
        // the tablet qualifier.
        assertEquals("${metrics.widthPixels}x${metrics.heightPixels}", map["screenResolution"])
    }

    @Test
    fun advertisingIdProviderReportsProviderId() {
        val service = ComponentName("com.example.adid", "com.example.adid.AdIdService")
        // Registers a service that answers the GET_AD_ID action, so the androidx ads-identifier
        // library finds a provider package.
        shadowOf(activity.packageManager).addServiceIfNotPresent(service)
        shadowOf(activity.packageManager).addIntentFilterForService(service, IntentFilter("androidx.ads.identifier.provider.GET_AD_ID"))
        // The callback may arrive asynchronously, so a latch bounded at 5 seconds waits for it.
        val done = CountDownLatch(1)
        var reported: AdvertisingIdInfo? = null
        val provider = AdvertisingIdProvider(activity, "advertising")
        provider.captureData(activity, object : Interfaces.AdvertisingCallbackGeneric {
            override fun onAdvertising(advertisingIdInfo: AdvertisingIdInfo?) {
                reported = advertisingIdInfo
                done.countDown()
            }
        })

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("com.example.adid", reported?.providerPackageName)
        // The pretty map carries the same id the callback received.
        assertEquals(reported?.id, pretty(provider)["device_advertisingID"])
    }

    @Test
    fun exifProviderReportsMergedPairs() {
        val provider = EXIFDataProvider("exif")
        provider.passDocumentVerificationData(mutableListOf("front_make" to "Maker"))
        // The second batch repeats front_make with the same value, and the model is expected to
        // hold two pairs, so the repeated key counts once.
        provider.passDocumentVerificationData(mutableListOf("front_make" to "Maker", "front_model" to "M1"))
        var reported: DocumentVerificationModel? = null
        provider.captureData(activity, object : Interfaces.DocumentVerificationCallbackGeneric {
            override fun onDocumentVerification(documentVerification: DocumentVerificationModel?) { reported = documentVerification }
        })

        assertEquals(2, reported?.exifData?.size)
        val map = pretty(provider)
        // Pairs come back in the map under their key prefixed with dalratix_exif_.
        assertEquals("Maker", map["dalratix_exif_front_make"])
        assertEquals("M1", map["dalratix_exif_front_model"])
    }
}
