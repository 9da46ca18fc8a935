/*
 * Receives batched location results delivered through a broadcast PendingIntent and passes them to
 * the running SDK instance. getLocationPendingIntent builds the intent aimed at this receiver.
 * onReceive extracts the LocationResult, converts each Location into an item, and hands the set to
 * androidEnvironment.updateGps. If no SDK instance exists, the batch is dropped without being
 * stored.
 */
package tech.solnovia.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import co.touchlab.kermit.Logger
import com.google.android.gms.location.LocationResult
import io.michaelrocks.paranoid.a
import tech.solnovia.db.LocationInfo
import tech.solnovia.getPendingIntentMutableFlagOrZero
import tech.solnovia.sdk.XpointSdkServices

public class LocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        logger.d { a.a(8512992360564940055L) }
        val locationResult = LocationResult.extractResult(intent)
        // Intents that carry no LocationResult are ignored.
        locationResult?.let {
            val locations: List<Location> = it.locations
            updateAndroidEnvironmentGPS(locations)
        }
    }

    private fun updateAndroidEnvironmentGPS(locations: List<Location>) {
        logger.d { "${a.a(8512992502298860823L)}${locations.size}" }

        val instance = XpointSdkServices.getInstanceUnsafe()
        if (instance != null) {
            try {
                // toSet collapses equal items. Any exception during conversion or the update is
                // logged, and that batch is lost.
                val gpsInfo = locations
                    .map { LocationInfo.toLocationItem(LocationInfo.toLocationInfo(it), a.a(8512992588198206743L)) }
                    .toSet()
                instance.androidEnvironment.updateGps(gpsInfo)
            } catch (exception: Exception) {
                logger.e(a.a(8512992583903239447L), exception)
            }
        }
    }

    companion object {
        private val logger = Logger.withTag("LocationReceiver")
        private val ACTION_PROCESS_UPDATES = a.a(8512992755701931287L)

        internal fun getLocationPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, LocationReceiver::class.java)
                .setAction(a.a(8512992953270426903L))
            // Request code 0 with FLAG_UPDATE_CURRENT means every call yields the same
            // PendingIntent, with its extras replaced rather than a new one created.
            return PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or getPendingIntentMutableFlagOrZero())
        }
    }
}
