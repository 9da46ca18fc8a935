/*
 * Carrier details of one cellular network as nullable text; NetworkModel holds a list of these.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class CellNetworkModel(
    var carrierName: String? = null,
    var ISOCountryCode: String? = null,
    var mobileCountryCode: String? = null,
    var mobileNetworkCode: String? = null,
    var allowsVOIP: String? = null
) : Serializable
