/*
 * Handles a single broadcast action: it logs the reported success flag, then asks the running
 * SDK's androidEnvironment to refresh its Wi-Fi data. The refresh runs whether or not the scan
 * reported success.
 */
package tech.solnovia.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import co.touchlab.kermit.Logger
import io.michaelrocks.paranoid.a
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.sdk.XpointSdkServices

internal class WifiScanReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // Any other action is ignored.
        if (a.a(8512991248168410391L) != action) {
            return
        }

        logger.d { a.a(8512991256758344983L) }

        // The success extra is read only from API 23 (M). On older versions success is assumed to
        // be true.
        val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.getBooleanExtra(a.a(8512991501571480855L), false)
        } else {
            true
        }

        logger.d { a.a(8512991574585924887L) + success }
        // If getInstanceUnsafe returns null, nothing happens. If services is not an
        // XpointSdkServices, the cast throws; that exception is caught and logged below, together
        // with any failure from updateWifi.
        XpointSdk.getInstanceUnsafe()?.let { sdk ->
            try {
                (sdk.services as XpointSdkServices).androidEnvironment.updateWifi()
            } catch (e: Exception) {
                logger.e(a.a(8512994198810942743L), e)
            }
        }
    }

    companion object {
        private val logger = Logger.withTag("WifiScanReceiver")
    }
}
