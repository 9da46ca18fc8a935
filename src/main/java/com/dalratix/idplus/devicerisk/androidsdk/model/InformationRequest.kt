package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * This data class contains additional information about the end user.
 *
 * Parameters:
 * -------------------------------
 * [modules]: The codes of the modules to be called.
 * [firstName]: The first name of the end user.
 * [surName]: The surname of the end user.
 * [email]: The email address of the end user.
 * [country]: The country of the end user.
 * [physicalAddress]: The street address of the end user.
 * [city]: The city where the end user resides.
 * [state]: The state where the end user resides.
 * [zip]: The Zip code of the end user address.
 * [mobileNumber]: The mobile number of the end user.
 * [deviceSessionId]: The device session ID.
 */
data class InformationRequest(
    var modules: List<String>?,
    var firstName: String?,
    var surName: String?,
    var email: String?,
    var country: String?,
    var physicalAddress: String?,
    var city: String?,
    var state: String?,
    var zip: String?,
    var mobileNumber: String?,
    var deviceSessionId: String?
) : Serializable
