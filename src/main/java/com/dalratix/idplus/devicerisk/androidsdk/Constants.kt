/*
 * Holds string keys, fixed labels and numeric limits in one companion object, read as
 * Constants.NAME without creating an instance; the const entries are compile-time values inlined
 * at each use, while the certificate pin entries below them are mutable vars.
 */
package com.dalratix.idplus.devicerisk.androidsdk

/**
 * Instances carry no state; every member lives in the companion object.
 */
class Constants {
    companion object {

        const val customerAppVersion = "customerAppVersion"
        const val isReactDevice = "isReact"
        const val CONTEXT = "context"
        const val pk = "pk"
        const val durationOfCall = "durationOfCall"
        /**
         * Declared as Long so it can be passed where a Long is expected with no conversion; no
         * unit is set here.
         */
        const val timeoutProvider: Long = 5000

        const val TAG_PREF = "DR_SDK_"

        const val DEVICE_TYPE_UNKNOWN = "DEVICE_TYPE_UNKNOWN"
        const val DEVICE_TYPE_LE = "DEVICE_TYPE_LE"
        const val DEVICE_TYPE_CLASSIC = "DEVICE_TYPE_CLASSIC"
        const val DEVICE_TYPE_DUAL = "DEVICE_TYPE_DUAL"
        /**
         * The three bond states map to plain words rather than platform constant names.
         */
        const val BOND_NONE = "disconnected"
        const val BOND_BONDING = "connecting"
        const val BOND_BONDED = "connected"
        const val UNKNOWN = "unknown"
        /**
         * Keeps a trailing space, so text appended after it reads as "other - value".
         */
        const val OTHER_CONTEXT_PREFIX = "other - "
        const val MAX_CONTEXT_CHARACTER = 25
        const val PROXIMITY_SENSOR = "proximity"
        const val TABLET = "tablet"
        const val PHONE = "phone"
        const val ORIENTATION_PORTRAIT = "portrait"
        const val ORIENTATION_LANDSCAPE = "landscape"
        /**
         * Same text as UNKNOWN and BATTERY_STATUS_UNKNOWN, so the value alone cannot show which
         * category reported it.
         */
        const val ORIENTATION_UNDEFINED = "unknown"
        const val BATTERY_STATUS_DISCHARGING = "unplugged"
        const val BATTERY_STATUS_CHARGING = "charging"
        const val BATTERY_STATUS_FULL = "full"
        const val BATTERY_STATUS_UNKNOWN = "unknown"

        // ******************** DO NOT CHANGE these value *******************//
        // Pin TAGS
        var CERT_PIN_DOMAIN = "upload.devicerisk.example"
        // Pin tags for the upload host certificate
        var CERT_PIN_DALRATIX = "sha256/u4G1dHiq3ZguTn0rEvWkWLb5RY6ci1CdDTVt3GHZc4Q="
        // Pin tags for the intermediate certificate
        var CERT_PIN_AMAZON_INTERMEDIATE = "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA="
        // Pin tags for root
        var CERT_PIN_AMAZON_ROOT = "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI="
        // Expected message
        var DOCUMENT_UPLOAD_FAILED_BY_ID_PLUS_KEY = "LicenseValidationError: Missing idPlusAuthKey"
    }
}
