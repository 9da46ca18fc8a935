/*
 * Holds the accessibility and input readings as one Serializable set of nullable values, with
 * Boolean flags and String labels.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * Every property is a var defaulting to null, so a reading that is never set stays null rather
 * than false.
 */
class AccessibilityDataModel(
    var accessibilityEnabled: Boolean? = null,
    var accessibilityIsBold: Boolean? = null,
    var accessibilityNavDisplay: String? = null,
    var accessibilityAnim: Boolean? = null,
    var accessibilityColors: Boolean? = null,
    var accessibilityDisplay: String? = null,
    var accessibilityCCFont: String? = null,
    var accessibilityCCEnabled: String? = null,
    var accessibilityCCBackground: String? = null,
    var accessibilityCCEdgeColor: String? = null,
    var accessibilityCCEdgeType: String? = null,
    var accessibilityCCWindowColor: String? = null,
    var accessibilityCCForegroundColor: String? = null,
    var accessibilityNavType: String? = null,
    var accessibilityScreenType: Boolean? = null,
    var accessibilityContrastEnabled: Boolean? = null,
    var accessibilityPhysicalKey: Boolean? = null,
    var accessibilityKeyboardType: String? = null
) : Serializable
