/*
 * Reads accessibility, display and input state, each function on its own with no shared state.
 * Flags come from the accessibility service, system settings or the resources configuration.
 * Labels map a setting or configuration code to a fixed text, and any code without a mapping falls
 * to Constants.UNKNOWN.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.FragmentActivity

// Accessibility readers for AccessibilityInfoProvider. A null activity or configuration reads as
// off, or as Constants.UNKNOWN for the texts.

fun isAccessibilityEnabled(activity: FragmentActivity?): Boolean =
    (activity?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?)?.isEnabled ?: false

/**
 * fontWeightAdjustment exists only from API 31, and the && stops older versions from reading it.
 * Only a positive adjustment counts as bold. A null activity reads as 0, so it gives false.
 */
fun isAccessibilityBoldEnabled(activity: FragmentActivity?): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        (activity?.resources?.configuration?.fontWeightAdjustment ?: 0) > 0

// The system navigation mode: "threeButton", "twoButton" or "gesture".
fun accessibilityNavDisplay(activity: FragmentActivity?): String =
    when (activity?.let { Settings.Secure.getInt(it.contentResolver, "navigation_mode", 0) }) {
        // The setting defaults to 0 when it is absent, so such a device reads as "threeButton". A
        // null activity makes the subject null, and only that or an unlisted code reaches UNKNOWN.
        0 -> "threeButton"
        1 -> "twoButton"
        2 -> "gesture"
        else -> Constants.UNKNOWN
    }

// Animations turned off count as reduced motion.
fun isAccessibilityReducedMotionEnabled(activity: FragmentActivity?): Boolean =
    activity?.let { Settings.Global.getFloat(it.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f } ?: false

/**
 * The mask keeps only the night bits, so only UI_MODE_NIGHT_YES gives true. NIGHT_NO,
 * NIGHT_UNDEFINED and a null configuration (read as 0) all give false.
 */
fun isDarkerModeEnabled(activity: FragmentActivity?): Boolean =
    (activity?.resources?.configuration?.uiMode ?: 0) and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

// "round" or "rectangular".
fun checkForDeviceDisplay(activity: FragmentActivity?): String =
    when (activity?.resources?.configuration?.isScreenRound) {
        // isScreenRound is a plain Boolean, so null comes only from a missing activity, resources
        // or configuration.
        true -> "round"
        false -> "rectangular"
        null -> Constants.UNKNOWN
    }

/**
 * The setting defaults to 0, and only exactly 1 counts as on.
 */
fun checkHighContrastFonts(activity: FragmentActivity?): Boolean =
    activity?.let { Settings.Secure.getInt(it.contentResolver, "high_text_contrast_enabled", 0) == 1 } ?: false

/**
 * NAVIGATION_UNDEFINED and a null configuration match no branch, so both give UNKNOWN.
 */
fun checkForNavType(configuration: Configuration?): String =
    when (configuration?.navigation) {
        Configuration.NAVIGATION_NONAV -> "nonav"
        Configuration.NAVIGATION_DPAD -> "dpad"
        Configuration.NAVIGATION_TRACKBALL -> "trackball"
        Configuration.NAVIGATION_WHEEL -> "wheel"
        else -> Constants.UNKNOWN
    }

// Whether the screen shows HDR.
fun checkForScreenType(configuration: Configuration?): Boolean = configuration?.isScreenHdr ?: false

/**
 * Only QWERTY or 12-key keyboards count. NOKEYS, UNDEFINED and a null configuration give false.
 */
fun checkForPhysicalKey(configuration: Configuration?): Boolean =
    configuration?.keyboard == Configuration.KEYBOARD_QWERTY || configuration?.keyboard == Configuration.KEYBOARD_12KEY

/**
 * Uses the same keyboard codes as checkForPhysicalKey; KEYBOARD_UNDEFINED or null gives UNKNOWN.
 */
fun checkForKeyType(configuration: Configuration?): String =
    when (configuration?.keyboard) {
        Configuration.KEYBOARD_NOKEYS -> "nokeys"
        Configuration.KEYBOARD_QWERTY -> "qwerty"
        Configuration.KEYBOARD_12KEY -> "12key"
        else -> Constants.UNKNOWN
    }
