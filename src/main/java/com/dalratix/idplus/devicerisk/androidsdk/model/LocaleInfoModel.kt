package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so changing the fields breaks reading older serialized forms.
 * The properties are var, so hashCode changes after mutation.
 */
data class LocaleInfoModel (
    var AvailableIdentifiers           : List<String>? = null,
    var LanguageCode                   : String?       = null,
    var RegionCode                     : String?       = null,
    var ScriptCode                     : String?       = null,
    var Calendar                       : String?       = null,
    var VariantCode                    : String?       = null,
    var TimeZone                       : String?       = null,
    var TimeZoneOffSet                 : String?       = null,
    var Keyboards                      : String?       = null,
    var UserPreferredLanguages         : String?       = null
) : Serializable
