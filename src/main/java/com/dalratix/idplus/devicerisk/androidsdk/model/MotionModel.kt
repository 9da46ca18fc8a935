package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * Motion readings of a request; no provider fills it yet.
 */
class MotionModel : Serializable
