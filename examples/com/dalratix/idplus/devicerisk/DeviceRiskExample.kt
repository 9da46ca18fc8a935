/*
 * Runs every device-risk provider against a Robolectric activity and uploads what they produce.
 * The providers run one after another: each is checked for consent and captures through the shared
 * host callback. The main looper is then advanced so that the provider's asynchronous work
 * finishes, and the provider writes its values into one attribute map. After the loop the host
 * adds its own entries and checks the key. The map is then sent through UploadManager, and the
 * test pumps the main looper until one of the upload callbacks releases the latch. Last, it prints
 * what UploadServer received.
 */
package com.dalratix.idplus.devicerisk

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.ads.identifier.AdvertisingIdInfo
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DocumentVerificationModel
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.PedometerModel
import com.dalratix.idplus.devicerisk.androidsdk.model.UploadResult
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider
import com.dalratix.idplus.devicerisk.androidsdk.provider.accessibility.AccessibilityInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.advertising.AdvertisingIdProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.exif.EXIFDataProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.info.DeviceInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.locale.LocaleInfoProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.location.LocationSensorProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.network.NetworkProvider
import com.dalratix.idplus.devicerisk.androidsdk.provider.pedometer.PedometerSensorProvider
import com.dalratix.idplus.devicerisk.androidsdk.upload.IUpload
import com.dalratix.idplus.devicerisk.androidsdk.upload.UploadManager
import com.dalratix.idplus.devicerisk.androidsdk.verifyIdPlusKey
import com.dalratix.idplus.devicerisk.server.UploadServer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, started by `mvn -B -Pexamples test`: starts the upload stand-in, captures with
 * every device-risk provider, merges their getPretty maps into UploadModel.attributes, uploads
 * through initUploader and prints the server's reply.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceRiskExample {
    /**
     * The same key goes to UploadServer, to verifyIdPlusKey and to initUploader, so the check and
     * the server see the value the upload sends.
     */
    private val clientApiKey = "example-client-key"

    // One host callback for every provider; each provider casts it to its own kind.
    private val host = object : Interfaces.AccessibilityInfoCallbackGeneric, Interfaces.NetworkCallbackGeneric,
        Interfaces.LocationCallbackGeneric, Interfaces.LocaleInfoCallbackGeneric, Interfaces.SensorChangedCallbackGeneric,
        Interfaces.DeviceInfoCallbackGeneric, Interfaces.AdvertisingCallbackGeneric, Interfaces.DocumentVerificationCallbackGeneric {
        // These callbacks only print. Nothing they receive is stored, so the uploaded attributes
        // come only from each provider's getPretty.
        override fun onAccessibilityInfo(accessibilityInfo: AccessibilityDataModel) = println("accessibility captured")
        override fun onNetwork(networkModel: NetworkModel) = println("network captured: ${networkModel.connectionType}")
        override fun onLocationChanged(location: Location?) = println("location captured: $location")
        // The location status callbacks are empty overrides. Their interface requires them, and
        // they print nothing.
        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onLocaleInfo(localeInfo: LocaleInfoModel) = println("locale captured: ${localeInfo.languageCode}")
        // The model may be null, and then the safe call prints "null".
        override fun onPedometerChanged(pedometerModel: PedometerModel?) = println("pedometer captured: ${pedometerModel?.stepsNumber}")
        override fun onDeviceInfo(deviceInfo: DeviceInfoModel) = println("device captured: ${deviceInfo.deviceName}")
        // A null advertising info prints "null" rather than failing.
        override fun onAdvertising(advertisingIdInfo: AdvertisingIdInfo?) = println("advertising id captured: ${advertisingIdInfo?.id}")
        override fun onDocumentVerification(documentVerification: DocumentVerificationModel?) =
            println("exif captured: ${documentVerification?.exifData?.size} pairs")
    }

    @Test
    fun run() {
        val started = System.currentTimeMillis()
        // setup() takes the activity through create, start and resume before any provider receives
        // it as its context. AdvertisingIdProvider also takes it at construction.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The permissions are granted before the loop, so each provider's consent and capture see
        // them as already granted.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)
        val server = UploadServer(clientApiKey).start()
        // When the property is unset, the upload goes to the https address built from
        // Constants.CERT_PIN_DOMAIN.
        val deviceUrl = System.getProperty(UploadServer.URL_PROPERTY) ?: "https://${Constants.CERT_PIN_DOMAIN}/"

        // The EXIF provider is given one key/value pair before its captureData runs.
        val exif = EXIFDataProvider("exif").apply { passDocumentVerificationData(mutableListOf("front_make" to "Acme")) }
        // The providers are captured in list order, and exif comes last.
        val providers = listOf(
            AccessibilityInfoProvider("accessibility"), NetworkProvider("network"), LocationSensorProvider("location"),
            LocaleInfoProvider("locale"), PedometerSensorProvider("pedometer"), DeviceInfoProvider("device"),
            AdvertisingIdProvider(activity, "advertising"), exif
        )
        // A single map is shared across all providers, and each getPretty call writes into it.
        val attributes = mutableMapOf<String, String>()
        for (provider in providers) {
            // Only Denied skips a provider. Any other consent status goes on to capture.
            if (provider.userConsentProvided(activity) == Provider.DeviceRiskUserConsentStatus.Denied) continue
            provider.captureData(activity, host)
            // The fix is simulated after captureData, so the provider's location request is
            // already registered when the shadow manager delivers it.
            if (provider is LocationSensorProvider) {
                // Under Robolectric the device's GPS fix comes from the shadow location manager.
                val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405 })
            }
            // This moves the paused main looper's clock forward by Constants.timeoutProvider
            // milliseconds and runs every task due in that time, so posted callbacks and timeouts
            // fire before getPretty reads the provider's data.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.timeoutProvider))
            provider.getPretty(attributes)
        }
        // These are set after the loop, so they replace any entry a provider wrote under the same
        // key.
        attributes[Constants.customerAppVersion] = "1.0"
        // Elapsed wall time since the start of run, in milliseconds. For example, a start at 1000
        // and a current time of 4500 gives "3500".
        attributes[Constants.durationOfCall] = (System.currentTimeMillis() - started).toString()
        // verifyIdPlusKey returns an error message or null. A message makes error() throw an
        // IllegalStateException, so no upload happens.
        verifyIdPlusKey(clientApiKey)?.let { error(it) }

        // Both the success and the error callback count down, so either outcome ends the wait
        // below.
        val done = CountDownLatch(1)
        UploadManager().initUploader(object : IUpload {
            override fun uploadFinished(uploadResult: UploadResult) {
                println("Upload reply: $uploadResult")
                done.countDown()
            }

            override fun uploadError(error: String?) {
                println("Upload error: $error")
                done.countDown()
            }
        }, clientApiKey, deviceUrl, UploadManager.UploadModel("4.0.1", "1.0", attributes, UUID.randomUUID().toString(), true))
        // Waits 10 ms at a time and idles the main looper between waits. Upload callbacks posted
        // to the main thread run only when that looper is idled under Robolectric.
        while (!done.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()

        // This lists every upload the server recorded, with its reference id, uuid and attribute
        // count.
        server.uploads.forEach { println("Stand-in holds ${it.referenceId} / ${it.uuid} with ${it.attributes.size} attributes") }
        server.stop()
    }
}
