/*
 * Builds access-point records from a scan result or from the current connection, then turns them
 * into WiFiItem rows tagged with the advertising id. A scan result fills every field. The
 * connection fills only a few fields, marks itself connected, and takes the current time as
 * lastSeen.
 */
package tech.solnovia.db

import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.os.SystemClock
import tech.solnovia.dto.WiFiItem
import tech.solnovia.getCurrentTimestamp

/**
 * One Wi-Fi access point, from a scan result or from the current connection.
 */
internal class WifiAccessPoint(
    val bssid: String,
    val isConnected: Boolean,
    val ssid: String,
    val level: Int? = null,
    val frequency: Int? = null,
    val channelWidth: Int? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val capabilities: String? = null,
    val lastSeen: Long = getCurrentTimestamp(),
    val venueName: String? = null,
    val operatorFriendlyName: String? = null,
) : Record() {
    /**
     * The boot moment in epoch ms is now minus elapsedRealtime, and the scan's microseconds
     * divided by 1000 are added to it. For example, with now 1,000,000 ms, elapsedRealtime 400,000
     * ms and timestamp 350,000,000 µs, lastSeen is 600,000 + 350,000 = 950,000, which is 50 s ago.
     */
    companion object {
        /**
         * The scan timestamp counts microseconds since boot; lastSeen is turned into epoch
         * milliseconds.
         */
        internal fun ScanResult.toWifiAccessPoint(isConnected: Boolean) = WifiAccessPoint(
            BSSID,
            isConnected,
            SSID,
            level,
            frequency,
            channelWidth,
            centerFreq0,
            centerFreq1,
            capabilities,
            getCurrentTimestamp() - SystemClock.elapsedRealtime() + timestamp / 1000,
            venueName?.toString(),
            operatorFriendlyName?.toString(),
        )

        /**
         * Needs a non-null bssid, since !! throws otherwise. rssi becomes level, and the channel
         * and capability fields stay null.
         */
        internal fun WifiInfo.toWifiAccessPoint() = WifiAccessPoint(bssid!!, true, ssid, rssi, frequency)

        /**
         * timestamp is the record's creation time from Record, while lastSeen is when the access
         * point was observed; both are sent.
         */
        internal fun WifiAccessPoint.toWifiItem(adId: String) = WiFiItem(
            adId,
            bssid,
            isConnected,
            ssid,
            level,
            frequency,
            channelWidth,
            centerFreq0,
            centerFreq1,
            capabilities,
            lastSeen,
            venueName,
            operatorFriendlyName,
            timestamp,
            id,
        )
    }
}
