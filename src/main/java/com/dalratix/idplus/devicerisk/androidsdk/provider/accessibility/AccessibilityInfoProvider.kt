/*
 * Collects accessibility, caption and display settings from an activity into one
 * AccessibilityDataModel and exposes them as string entries. captureData fills the shared
 * accessibilityInfo field, hands it to the callback, then calls onFinish, which clears that
 * callback. getPretty later reads the same field and writes one entry per AccessibilityInfoEnum
 * value, naming each through getKey. No permission is requested and consent is always reported as
 * granted. An error during capture or formatting is logged, and whatever was set before it is
 * kept.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.accessibility

import android.content.Context.CAPTIONING_SERVICE
import android.content.res.Configuration
import android.util.Log
import android.view.accessibility.CaptioningManager
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.checkForDeviceDisplay
import com.dalratix.idplus.devicerisk.androidsdk.checkForKeyType
import com.dalratix.idplus.devicerisk.androidsdk.checkForNavType
import com.dalratix.idplus.devicerisk.androidsdk.checkForPhysicalKey
import com.dalratix.idplus.devicerisk.androidsdk.checkForScreenType
import com.dalratix.idplus.devicerisk.androidsdk.checkHighContrastFonts
import com.dalratix.idplus.devicerisk.androidsdk.accessibilityNavDisplay
import com.dalratix.idplus.devicerisk.androidsdk.isAccessibilityBoldEnabled
import com.dalratix.idplus.devicerisk.androidsdk.isAccessibilityEnabled
import com.dalratix.idplus.devicerisk.androidsdk.isAccessibilityReducedMotionEnabled
import com.dalratix.idplus.devicerisk.androidsdk.isDarkerModeEnabled
import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider

class AccessibilityInfoProvider(name: String): Provider(name) {

    /**
     * One object per provider, filled by captureData and read by getPretty. A second capture
     * overwrites its fields in place, so a field skipped because of an error keeps its earlier
     * value.
     */
    private val accessibilityInfo = AccessibilityDataModel()
    private val TAG = "DR_SDK_AIP"

    /**
     * Lists every entry getPretty writes; getKey's when is exhaustive over this enum, so a new
     * value needs a key branch there before the code compiles.
     */
    enum class AccessibilityInfoEnum {
        IsEnabled,
        IsBoldTextEnabled,
        NavigationDisplay,
        ReducedMotionEnabled,
        DarkerSystemColorsEnabled,
        DisplayType,
        ClosedCaptionsFontStyle,
        ClosedCaptionsBackground,
        ClosedCaptionsEdgeColor,
        ClosedCaptionsEdgeType,
        ClosedCaptionsWindowColor,
        ClosedCaptionsForegroundColor,
        ClosedCaptionsEnabled,
        NavigationType,
        ScreenType,
        IsHighContrastEnabled,
        PhysicalKey,
        KeyboardType
    }

    /**
     * Left empty because captureData reads only settings and configuration and never checks a
     * permission.
     */
    override fun requestPermissions() {

    }

    override fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus {
        // accessibility info does not need user consent
        return DeviceRiskUserConsentStatus.Granted
    }

    override fun captureData(
        activity: FragmentActivity?,
        callback: Interfaces.CallbackGeneric
        ) {
        // The cast sits outside the try, so a callback of any other type throws ClassCastException
        // to the caller before any capture happens.
        this.callback = callback as Interfaces.AccessibilityInfoCallbackGeneric?

        val captioningManager: CaptioningManager? = activity?.getSystemService(CAPTIONING_SERVICE) as CaptioningManager?

        val userStyle = captioningManager?.userStyle
        // With a null activity both lookups and the configuration below are null, and every
        // caption field then becomes the string "null".
        val cpManager = activity?.getSystemService(CAPTIONING_SERVICE) as CaptioningManager?
        val configuration: Configuration? = activity?.resources?.configuration
        // Assignments run in order; a throw stops the remaining ones, while fields set earlier
        // keep their new values.
        try {
            accessibilityInfo.accessibilityEnabled = isAccessibilityEnabled(activity)
            accessibilityInfo.accessibilityIsBold = isAccessibilityBoldEnabled(activity)
            accessibilityInfo.accessibilityNavDisplay = accessibilityNavDisplay(activity)
            accessibilityInfo.accessibilityAnim = isAccessibilityReducedMotionEnabled(activity)
            accessibilityInfo.accessibilityColors = isDarkerModeEnabled(activity)
            accessibilityInfo.accessibilityDisplay = checkForDeviceDisplay(activity)
            // toString on a nullable result yields text, for example "1.0" for a normal font scale
            // or "null" when no CaptioningManager was obtained.
            accessibilityInfo.accessibilityCCFont = cpManager?.fontScale.toString()
            accessibilityInfo.accessibilityCCEnabled = cpManager?.isEnabled.toString()
            // These record only whether the user's caption style sets each property, as "true",
            // "false" or "null", not the color or type itself.
            accessibilityInfo.accessibilityCCBackground = userStyle?.hasBackgroundColor().toString()
            accessibilityInfo.accessibilityCCEdgeColor = userStyle?.hasEdgeColor().toString()
            accessibilityInfo.accessibilityCCEdgeType = userStyle?.hasEdgeType().toString()
            accessibilityInfo.accessibilityCCWindowColor = userStyle?.hasWindowColor().toString()
            accessibilityInfo.accessibilityCCForegroundColor = userStyle?.hasForegroundColor().toString()
            accessibilityInfo.accessibilityNavType =  checkForNavType(configuration)
            accessibilityInfo.accessibilityScreenType = checkForScreenType(configuration)
            accessibilityInfo.accessibilityContrastEnabled = checkHighContrastFonts(activity)
            accessibilityInfo.accessibilityPhysicalKey = checkForPhysicalKey(configuration)
            accessibilityInfo.accessibilityKeyboardType = checkForKeyType(configuration)

        } catch (th: Throwable) {
            // After logging, execution falls through, so the callback still receives a partly
            // filled model.
            Log.e(TAG,"captureData th: ${Log.getStackTraceString(th)}")
        }
        (this.callback as Interfaces.AccessibilityInfoCallbackGeneric?)?.onAccessibilityInfo(accessibilityInfo)
        // Must come after delivery, because onFinish sets the callback field to null and would
        // otherwise leave nothing to call.
        super.onFinish()
    }

    /**
     * Maps each enum value to the key it is stored under in the result map. Keys do not always
     * echo the enum name; for example ScreenType is written as accessibility_hdr.
     */
    fun getKey(value: AccessibilityInfoEnum): String {
        return when (value) {
            AccessibilityInfoEnum.IsEnabled -> "accessibility_isAssistiveTouchRunning"
            AccessibilityInfoEnum.IsBoldTextEnabled -> "accessibility_isBoldTextEnabled"
            AccessibilityInfoEnum.NavigationDisplay -> "accessibility_navigationDisplay"
            AccessibilityInfoEnum.ReducedMotionEnabled -> "accessibility_reduceMotionEnabled"
            AccessibilityInfoEnum.DarkerSystemColorsEnabled -> "accessibility_darkerSystemColorsEnabled"
            AccessibilityInfoEnum.DisplayType -> "accessibility_displayType"
            AccessibilityInfoEnum.ClosedCaptionsFontStyle -> "accessibility_closedCaptionsFontStyle"
            AccessibilityInfoEnum.ClosedCaptionsBackground -> "accessibility_closedCaptionsBackgroundEnabled"
            AccessibilityInfoEnum.ClosedCaptionsEdgeColor -> "accessibility_closedCaptionsEdgeColorEnabled"
            AccessibilityInfoEnum.ClosedCaptionsEdgeType -> "accessibility_closedCaptionsEdgeTypeEnabled"
            AccessibilityInfoEnum.ClosedCaptionsWindowColor -> "accessibility_closedCaptionsWindowColorEnabled"
            AccessibilityInfoEnum.ClosedCaptionsForegroundColor -> "accessibility_closedCaptionsForegroundColorEnabled"
            AccessibilityInfoEnum.ClosedCaptionsEnabled -> "accessibility_closedCaptionsEnabled"
            AccessibilityInfoEnum.NavigationType -> "accessibility_navigationType"
            AccessibilityInfoEnum.ScreenType -> "accessibility_hdr"
            AccessibilityInfoEnum.IsHighContrastEnabled -> "accessibility_isHighContrastEnabled"
            AccessibilityInfoEnum.PhysicalKey -> "accessibility_physicalKey"
            AccessibilityInfoEnum.KeyboardType -> "accessibility_keyboardType"
        }
    }

    /**
     * Writes into the caller's map, replacing any entry with the same key, and returns that same
     * map. Every value passes through toString, so a null field becomes "null". Called before any
     * capture, it writes whatever values AccessibilityDataModel starts with.
     */
    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        try {
            resultJson[getKey(AccessibilityInfoEnum.IsEnabled)] =
                accessibilityInfo.accessibilityEnabled.toString()
            resultJson[getKey(AccessibilityInfoEnum.IsBoldTextEnabled)] =
                accessibilityInfo.accessibilityIsBold.toString()
            resultJson[getKey(AccessibilityInfoEnum.NavigationDisplay)] =
                accessibilityInfo.accessibilityNavDisplay.toString()
            resultJson[getKey(AccessibilityInfoEnum.ReducedMotionEnabled)] =
                accessibilityInfo.accessibilityAnim.toString()
            resultJson[getKey(AccessibilityInfoEnum.DarkerSystemColorsEnabled)] =
                accessibilityInfo.accessibilityColors.toString()
            resultJson[getKey(AccessibilityInfoEnum.DisplayType)] =
                accessibilityInfo.accessibilityDisplay.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsFontStyle)] =
                accessibilityInfo.accessibilityCCFont.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsBackground)] =
                accessibilityInfo.accessibilityCCBackground.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsEdgeColor)] =
                accessibilityInfo.accessibilityCCEdgeColor.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsEdgeType)] =
                accessibilityInfo.accessibilityCCEdgeType.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsWindowColor)] =
                accessibilityInfo.accessibilityCCWindowColor.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsForegroundColor)] =
                accessibilityInfo.accessibilityCCForegroundColor.toString()
            resultJson[getKey(AccessibilityInfoEnum.ClosedCaptionsEnabled)] =
                accessibilityInfo.accessibilityCCEnabled.toString()
            resultJson[getKey(AccessibilityInfoEnum.NavigationType)] =
                accessibilityInfo.accessibilityNavType.toString()
            resultJson[getKey(AccessibilityInfoEnum.ScreenType)] =
                accessibilityInfo.accessibilityScreenType.toString()
            resultJson[getKey(AccessibilityInfoEnum.IsHighContrastEnabled)] =
                accessibilityInfo.accessibilityContrastEnabled.toString()
            resultJson[getKey(AccessibilityInfoEnum.PhysicalKey)] =
                accessibilityInfo.accessibilityPhysicalKey.toString()
            resultJson[getKey(AccessibilityInfoEnum.KeyboardType)] =
                accessibilityInfo.accessibilityKeyboardType.toString()
        } catch (th: Throwable) {
            // Entries written before the failure remain in the map, and the map is still returned.
            Log.e(TAG,"getPretty th: ${Log.getStackTraceString(th)}")
        }
        return resultJson
    }
}
