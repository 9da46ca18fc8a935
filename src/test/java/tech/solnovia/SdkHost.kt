package tech.solnovia

import android.Manifest
import android.content.Intent
import android.location.Location
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.google.android.gms.location.LocationResult
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.solnovia.data.LocationReceiver
import tech.solnovia.sdk.XpointSdk

/**
 * Does the host's part for tests and examples: a device id, the app start through androidx.startup
 * from the manifest, granted permissions, and locations delivered as fused location delivers them.
 */
object SdkHost {
    const val CLIENT = "client-one"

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
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        return XpointSdk.getInstance()
    }

    fun deliverLocation(latitude: Double, longitude: Double) {
        val application = RuntimeEnvironment.getApplication()
        val location = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 12f
            time = System.currentTimeMillis()
        }
        LocationReceiver.getLocationPendingIntent(application).send(
            application,
            0,
            Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(location))),
        )
        shadowOf(application.mainLooper).idle()
    }
}
