/*
 * Holds optional X, Y and Z rotation values in one Serializable object.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class RotationModel(
    var valueX: Double? = null,
    var valueY: Double? = null,
    var valueZ: Double? = null
): Serializable
