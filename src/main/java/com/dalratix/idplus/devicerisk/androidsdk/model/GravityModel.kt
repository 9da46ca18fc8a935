/*
 * Holds one three-axis gravity reading, with each axis null until set.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class GravityModel(
    var valueX: Double? = null,
    var valueY: Double? = null,
    var valueZ: Double? = null
) : Serializable
