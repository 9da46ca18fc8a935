/*
 * Holds a step count as nullable text, Serializable like the other models.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class PedometerModel(
    var stepsNumber: String? = null
) : Serializable
