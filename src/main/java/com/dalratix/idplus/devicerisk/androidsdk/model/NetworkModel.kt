/*
 * Network state as nullable text, plus a mutable list of cell networks that starts empty rather
 * than null.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class NetworkModel(
    var networkModelCellnetwork: MutableList<CellNetworkModel> = ArrayList(),
    var abilitytosendtextmessages: String? = null,
    var vpnStatus: String? = null,
    var connectionType: String? = null,
    var currentWifiNetwork: String? = null,
    var ipAddress: String? = null
) : Serializable
