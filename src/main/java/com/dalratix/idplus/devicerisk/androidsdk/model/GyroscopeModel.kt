/*
 * Holds one three-axis gyroscope reading as nullable doubles, null until set.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class GyroscopeModel(
    var valueX: Double? = null,
    var valueY: Double? = null,
    var valueZ: Double? = null
) : Serializable
