/*
 * Collects the device's network state into a NetworkModel and turns it into flat string key/value
 * pairs. captureData starts a fresh model. When it has an activity, verifyAvailableNetwork fills
 * the model from the connectivity, Wi-Fi and telephony system services and from the local network
 * interfaces, and the model is then handed to the network callback. getPretty reads that same
 * model field later, so its output reflects the most recent capture. userConsentProvided reports
 * Granted only when both the network-state and internet permissions are held.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.CellNetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * A provider whose single mutable model is filled during one capture and read back when the
 * results are flattened.
 */
class NetworkProvider(name: String) : Provider(name = name) {
    /**
     * Names each reported value; getKey maps every constant to its output key.
     */
    enum class NetworkInfoEnum {
        Network,
        CellphoneNetwork,
        AllowsVOIP,
        CarrierName,
        ISOCountryCode,
        MobileCountryCode,
        MobileNetworkCode,
        Abilitytosendemail,
        Abilitytosendtextmessages,
        IPAddress,
        Connectiontype,
        VPNStatus,
        CurrentWifiNetwork
    }

    /**
     * The constant names are stored as strings, so the reported VPN status reads true_ or false_.
     */
    enum class VPNStatusEnum {
        true_, false_,
        Unknown,
    }

    /**
     * Shared state: captureData replaces it, the helper methods fill it, and getPretty reads it.
     */
    private var networkModel = NetworkModel()

    @Suppress("DEPRECATION")
    private fun carrier(activity: FragmentActivity) {
        // The manager is nullable and every read below is null-safe, so a missing telephony
        // service leaves these fields null or empty instead of throwing.
        val telephonyManager =
            activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val cellnetwork = CellNetworkModel().apply {
            carrierName = telephonyManager?.networkOperatorName
            ISOCountryCode = telephonyManager?.simCountryIso
            // networkOperator joins the country code and the network code, so 310260 gives 310
            // here and 260 below. An operator string of three characters or fewer, or none at all,
            // gives empty strings.
            mobileCountryCode = telephonyManager?.networkOperator?.let {
                if (it.length > 3) {
                    it.substring(0, 3)
                } else {
                    ""
                }
            } ?: ""
            mobileNetworkCode = telephonyManager?.networkOperator?.let {
                if (it.length > 3) {
                    it.substring(3)
                } else {
                    ""
                }
            } ?: ""
        }
        // isVoiceCapable needs API 22, so on older devices allowsVOIP stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cellnetwork.allowsVOIP = telephonyManager?.isVoiceCapable?.toString()
        }
        // The entry is kept when the carrier name, SIM country or mobile country code is
        // non-empty; the network code alone does not count.
        if (!cellnetwork.carrierName.isNullOrEmpty()) {
            networkModel.networkModelCellnetwork.add(cellnetwork)
        } else {
            if (!cellnetwork.ISOCountryCode.isNullOrEmpty()) {
                networkModel.networkModelCellnetwork.add(cellnetwork)
            } else {
                if (!cellnetwork.mobileCountryCode.isNullOrEmpty()) {
                    networkModel.networkModelCellnetwork.add(cellnetwork)
                }
            }
        }
        networkModel.abilitytosendtextmessages = telephonyManager?.isSmsCapable?.toString()
        // VPN status starts at false_ here. checkAllNetworks runs after this and may raise it to
        // true_, so calling the two in the other order would lose a detected VPN.
        networkModel.vpnStatus = VPNStatusEnum.false_.toString()
    }

    private fun checkAllNetworks(activity: FragmentActivity) {
        val connectivityManager =
            activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val allActiveNetworks = connectivityManager.allNetworks
        // One network with VPN transport is enough, and the loop never sets the status back to
        // false_.
        for (currentNetwork in allActiveNetworks) {
            val capabilities = connectivityManager.getNetworkCapabilities(currentNetwork)
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true)
                networkModel.vpnStatus = VPNStatusEnum.true_.toString()
        }
    }


    /**
     * Returns the first non-loopback address of the requested family, in interface order. It
     * returns an empty string when nothing matches or when enumeration throws.
     */
    private fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // Textual IPv6 addresses contain colons, so the absence of a colon marks
                        // IPv4.
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // For fe80::1%wlan0 this returns FE80::1.
                                return if (delim < 0) sAddr.uppercase() else sAddr.substring(
                                    0,
                                    delim,
                                ).uppercase()
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        return ""
    }

    @Suppress("DEPRECATION")
    private fun isOnline(context: Context): Boolean {
        val connManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        // From API 23 the active network's capabilities are used. On older devices the first
        // network with non-null capabilities stands in for it.
        val networkCapabilities: NetworkCapabilities? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connManager.getNetworkCapabilities(connManager.activeNetwork);
            } else {
                val connections = connManager.getAllNetworks()
                var networkCapabilitiesWalk: NetworkCapabilities? = null
                var i = 0
                while (i < connections.size && networkCapabilitiesWalk == null) {
                    networkCapabilitiesWalk = connManager.getNetworkCapabilities(
                        connections[i],
                    )
                    i++
                }
                networkCapabilitiesWalk
            }
        val info = connManager.activeNetworkInfo
        info?.isConnectedOrConnecting

        // Online means the chosen network has a cellular, Wi-Fi or Ethernet transport; null
        // capabilities or any other transport give false.
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true
            }
        }
        return false
    }

    @Suppress("DEPRECATION")
    private fun verifyAvailableNetwork(activity: FragmentActivity?): Boolean {
        val connectivityManager =
            activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // typeName, such as WIFI or MOBILE, is stored as is and lowercased later in getPretty.
        networkInfo?.let {
            networkModel.connectionType = it.typeName
        }
        // captureData passes only a non-null activity, so the non-null assertion holds on that
        // path.
        isOnline(activity!!.applicationContext)
        val wifiManager =
            activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val info = wifiManager?.connectionInfo
        // The SSID comes wrapped in double quotes, and stripping them turns the quoted form of
        // home into plain home.
        networkModel.currentWifiNetwork = info?.ssid?.replace("\"", "")
        // Only the IPv4 form is collected for the model.
        networkModel.ipAddress = getIPAddress(true)
        carrier(activity = activity)
        checkAllNetworks(activity)
        // True only when an active network exists and reports itself connected.
        return networkInfo != null && networkInfo.isConnected
    }


    override fun captureData(activity: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        // The cast throws ClassCastException if a callback of another type is passed.
        callback = callbackGeneric as Interfaces.NetworkCallbackGeneric
        // A fresh model on each call keeps cell entries and values from an earlier capture out of
        // this one.
        networkModel = NetworkModel()
        // With a null activity nothing is read, and the empty model is reported.
        activity?.let { verifyAvailableNetwork(it) }
        (callback as Interfaces.NetworkCallbackGeneric?)?.onNetwork(networkModel)
        // Cleared after the single report, so each capture notifies its callback once.
        callback = null
    }

    /**
     * The key argument is used only by the five per-cell-network constants. For example,
     * CarrierName with 0 gives network_0_carrierName, while the other constants ignore the key.
     */
    fun getKey(value: NetworkInfoEnum, key: String = ""): String {
        val text: String
        when (value) {
            NetworkInfoEnum.Network -> {
                text = "network"
            }

            NetworkInfoEnum.CellphoneNetwork -> {
                text = "network_cellNetwork"
            }

            NetworkInfoEnum.AllowsVOIP -> {
                text = "network_${key}_allowsVOIP"
            }

            NetworkInfoEnum.CarrierName -> {
                text = "network_${key}_carrierName"
            }

            NetworkInfoEnum.ISOCountryCode -> {
                text = "network_${key}_isoCountryCode"
            }

            NetworkInfoEnum.MobileCountryCode -> {
                text = "network_${key}_mobileCountryCode"
            }

            NetworkInfoEnum.MobileNetworkCode -> {
                text = "network_${key}_mobileNetworkCode"
            }

            NetworkInfoEnum.Abilitytosendemail -> {
                text = "network_canSendEmail"
            }

            NetworkInfoEnum.Abilitytosendtextmessages -> {
                text = "network_canSendText"
            }

            NetworkInfoEnum.IPAddress -> {
                text = "network_ipAddress"
            }

            NetworkInfoEnum.Connectiontype -> {
                text = "network_connectionType"
            }

            NetworkInfoEnum.VPNStatus -> {
                text = "network_vpnStatus"
            }

            NetworkInfoEnum.CurrentWifiNetwork -> {
                text = "network_wifiNetwork"
            }
        }
        return text
    }


    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        // Each cell network entry gets its own set of keys, numbered by its position in the list.
        // Null fields become the text null through toString.
        networkModel.networkModelCellnetwork.forEachIndexed() { index, cellNetworkModel ->
            resultJson[getKey(NetworkInfoEnum.AllowsVOIP, index.toString())] = cellNetworkModel.allowsVOIP.toString()
            resultJson[getKey(NetworkInfoEnum.CarrierName, index.toString())] =
                cellNetworkModel.carrierName.toString()
            resultJson[getKey(NetworkInfoEnum.ISOCountryCode, index.toString())] =
                cellNetworkModel.ISOCountryCode.toString()
            resultJson[getKey(NetworkInfoEnum.MobileCountryCode, index.toString())] =
                cellNetworkModel.mobileCountryCode.toString()
            resultJson[getKey(NetworkInfoEnum.MobileNetworkCode, index.toString())] =
                cellNetworkModel.mobileNetworkCode.toString()
        }
        // e-mail capability is always reported as available
        resultJson[getKey(NetworkInfoEnum.Abilitytosendemail)] = true.toString()
        // Fields left null during capture, for example when no activity was given, are written as
        // the string null.
        resultJson[getKey(NetworkInfoEnum.Abilitytosendtextmessages)] =
            networkModel.abilitytosendtextmessages.toString()
        resultJson[getKey(NetworkInfoEnum.IPAddress)] = networkModel.ipAddress.toString()
        // Lowercased with the default locale, so WIFI is reported as wifi.
        resultJson[getKey(NetworkInfoEnum.Connectiontype)] =
            networkModel.connectionType.toString().lowercase(Locale.getDefault())
        resultJson[getKey(NetworkInfoEnum.VPNStatus)] = networkModel.vpnStatus.toString()
        resultJson[getKey(NetworkInfoEnum.CurrentWifiNetwork)] = networkModel.currentWifiNetwork.toString()
        return resultJson
    }

    /**
     * Both ACCESS_NETWORK_STATE and INTERNET must be granted. A null activity gives Denied on
     * either branch, because a null check result never equals PERMISSION_GRANTED.
     */
    override fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                activity?.checkSelfPermission(
                    Manifest.permission.ACCESS_NETWORK_STATE,
                ) == PackageManager.PERMISSION_GRANTED &&
                activity.checkSelfPermission(
                    Manifest.permission.INTERNET,
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return DeviceRiskUserConsentStatus.Granted
            } else {
                return DeviceRiskUserConsentStatus.Denied
            }
        } else {
            // Below API 23 the check goes through ContextCompat against the activity's base
            // context.
            if (activity != null) {
                if (
                    ContextCompat.checkSelfPermission(
                        activity.baseContext,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        activity.baseContext, Manifest.permission.INTERNET,
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    return DeviceRiskUserConsentStatus.Granted
                } else {
                    return DeviceRiskUserConsentStatus.Denied
                }
            } else {
                return DeviceRiskUserConsentStatus.Denied
            }
        }
    }

    override fun requestPermissions() {
    }
}
