/*
 * Builds the set of visible Wi-Fi access points as WiFiItem values and marks the one whose BSSID
 * matches the current connection. It can also ask WifiManager for a new scan. Both methods do
 * nothing if either permission flag is false or no WifiManager was supplied.
 */
package tech.solnovia.data

import android.net.wifi.WifiManager
import co.touchlab.kermit.Logger
import tech.solnovia.db.WifiAccessPoint.Companion.toWifiAccessPoint
import tech.solnovia.db.WifiAccessPoint.Companion.toWifiItem
import tech.solnovia.dto.WiFiItem
import tech.solnovia.sdk.PermissionChecker

internal class WifiInfoCapturer(
    private val wifiManager: WifiManager?,
    private val permissionChecker: PermissionChecker
) {
    fun getWiFiItems(): Set<WiFiItem>? {
        // Returns null rather than an empty set, so callers can tell "could not read" apart from
        // "no networks seen".
        if (!permissionChecker.hasWifiStatePermission || !permissionChecker.hasLocationPermissions) return null
        val wifiManager = wifiManager?: return null
        val connectionInfo = wifiManager.connectionInfo
        val bssid = connectionInfo.bssid
        val scanResult = wifiManager.scanResults
        return scanResult.map { wiFiPoint ->
            val isConnected = wiFiPoint.BSSID == bssid
            wiFiPoint.toWifiAccessPoint(isConnected).toWifiItem("")
        }.toMutableSet().also { results ->
            val connectedWifi = results.firstOrNull { it.isConnected }      // Found connected WiFi item
            // When the current network is missing from the scan list, it is built from
            // connectionInfo instead. A failure there is only logged, and the scanned items are
            // still returned.
            if (connectedWifi == null && connectionInfo.bssid != null) {    // If:
                // - no connected items found and
                // - we are connected to some wifi
                // Then add it to the results list
                runCatching { connectionInfo.toWifiAccessPoint().toWifiItem("") }
                    .onFailure { logger.w(it) { "" } }
                    .onSuccess { results.add(it) }
            }
        }
    }

    fun startScan() {
        if (!permissionChecker.hasWifiStatePermission || !permissionChecker.hasLocationPermissions) return
        val wifiManager = wifiManager ?: return
        // The return value of startScan is ignored and nothing waits here. getWiFiItems later
        // reads whatever scanResults holds.
        wifiManager.startScan()
        logger.a("Wifi scan requested")
    }

    companion object {
        private val logger = Logger.withTag("WifiInfoCapturer")
    }
}
