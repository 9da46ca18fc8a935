package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * A location the host hands in, each value as text (e.g. latitude "52.52", timestamp in ms).
 */
class LocationModel(
    var latitude: String? = null,
    var longitude: String? = null,
    var altitude: String? = null,
    var bearing: String? = null,
    var floor: String? = null,
    var timestamp: String? = null,
    var speed: String? = null,
    var course: String? = null,
    var speedAccuracy: String? = null,
    var courseAccuracy: String? = null,
    var horizontalAccuracy: String? = null,
    var bearingAccuracyDegrees: String? = null,
    var verticalAccuracy: String? = null
) : Serializable
