/*
 * Holds locale and time-zone details in ten mutable nullable properties, each defaulting to null
 * so an instance can start empty and be filled field by field; as a Serializable data class it
 * gets value-based equals, copy and toString.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

data class LocaleInfoModel (
    var availableIdentifiers           : List<String>? = null,
    var languageCode                   : String?       = null,
    var regionCode                     : String?       = null,
    var scriptCode                     : String?       = null,
    var calendar                       : String?       = null,
    var variantCode                    : String?       = null,
    var timeZone                       : String?       = null,
    var timeZoneOffSet                 : String?       = null,
    var keyboards                      : String?       = null,
    var userPreferredLanguages         : String?       = null
) : Serializable
