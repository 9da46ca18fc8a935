/*
 * Prepares a Robolectric device for the XpointSdk and feeds it data. start writes a fixed
 * ANDROID_ID and optionally grants the location and Wi-Fi permissions. It then creates
 * InitializationProvider so that the manifest's startup initializers run, and only after that
 * takes the SDK instance and seeds the Wi-Fi scan and LTE cell shadows through XpointSdkServices'
 * context. deliverLocation sends a LocationResult through LocationReceiver's pending intent and
 * idles the main looper. waitFor polls on real time.
 */
package tech.solnovia

import android.Manifest
import android.content.Intent
import android.location.Location
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.google.android.gms.location.LocationResult
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowScanResult
import tech.solnovia.data.LocationReceiver
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.sdk.XpointSdkServices

/**
 * Does the host's part for the example and the tests: a device id, the app start through
 * androidx.startup from the manifest, granted permissions, the Wi-Fi and cells around the device,
 * and locations delivered as fused location delivers them.
 */
object SdkHost {
    /**
     * The server's allowed clients and the login both use this id.
     */
    const val CLIENT = "client-one"

    /**
     * With grantLocation false the three permissions stay ungranted.
     */
    fun start(grantLocation: Boolean = true): XpointSdk {
        val application = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        if (grantLocation) {
            shadowOf(application).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
            )
        }
        // This must run before getInstance and setUpRadios, because setUpRadios reads appContext
        // from the initialized XpointSdkServices.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        return XpointSdk.getInstance().also { setUpRadios() }
    }

    private fun setUpRadios() {
        val context = XpointSdkServices.getInstance().appContext
        // One scan result: SSID, BSSID, capabilities, signal level in dBm and frequency in MHz.
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(
            listOf(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK]", -48, 2412))
        )
        // The cell is stamped with the current nanoTime, so it carries a fresh timestamp.
        val cell = CellInfoLteBuilder.newBuilder()
            .setTimeStampNanos(System.nanoTime())
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setCi(7001).setTac(42).build())
            .build()
        // The cells are handed to the shadow's cell-info callbacks.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setCallbackCellInfos(listOf(cell))
    }

    fun deliverLocation(latitude: Double, longitude: Double) {
        val application = RuntimeEnvironment.getApplication()
        val location = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 12f
            // Time is set to now, so the fix carries the moment of delivery.
            time = System.currentTimeMillis()
        }
        // Request code 0. The fill-in intent's extras are merged into the pending intent, and
        // LocationResult is read back from that extra key, as the fused provider delivers it.
        LocationReceiver.getLocationPendingIntent(application).send(
            application,
            0,
            Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(location))),
        )
        // The main looper is idled so that the receiver handles the broadcast before this method
        // returns.
        shadowOf(application.mainLooper).idle()
    }

    /** Polls until the condition holds, failing after the given seconds. */
    fun waitFor(seconds: Long = 30, condition: () -> Boolean) {
        // The deadline is in wall-clock milliseconds. For example, 120 seconds becomes now +
        // 120000.
        val deadline = System.currentTimeMillis() + seconds * 1000
        // The condition is checked first, so a condition that already holds returns without
        // sleeping. The main looper is not idled here, so the condition has to be met by other
        // threads.
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in $seconds s")
            Thread.sleep(50)
        }
    }
}
