/*
 * Derives flow-level labels and geometry. getSelection reads which document the flow captures from
 * the scan types of its screens. The private captureType takes the part of ScanType.value after
 * its last underscore. getDocSelFacet joins these two values, and replacePlaceholders puts them
 * into config texts. The button and confirmation texts are chosen per scan type from the Screens
 * config. The selfie oval is sized from the system display metrics.
 */
package com.dalratix.docv.capturesdk.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.util.TypedValue
import androidx.annotation.DimenRes
import com.dalratix.docv.capturesdk.common.network.model.stepup.Screens
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

internal object Utils {

    /**
     * Debug images are shown exactly when the PRINT_DETAILED_LOG flag is on.
     */
    fun showDebugImage(): Boolean = PRINT_DETAILED_LOG

    /** The document the flow captures: "passport" or "license", or "selfie" for a selfie alone. */
    fun getSelection(screens: Map<CaptureScreen, Boolean>): String = screens.keys.map { it.scanType }.let { types ->
        when {
            // Passport is checked first, so a flow with both passport and license screens reports
            // "passport". A selfie-only flow or an empty map falls through to "selfie".
            ScanType.PASSPORT in types -> "passport"
            ScanType.LICENSE_FRONT in types || ScanType.LICENSE_BACK in types -> "license"
            else -> "selfie"
        }
    }

    /** The side or kind a scan type captures: front, back, passport or selfie. */
    private fun captureType(scanType: ScanType) = scanType.value.substringAfterLast('_')

    /**
     * For example, a license flow with LICENSE_BACK gives "license_back". PASSPORT's value has no
     * underscore, so it gives "passport_passport".
     */
    fun getDocSelFacet(screens: Map<CaptureScreen, Boolean>, scanType: ScanType) =
        "${getSelection(screens)}_${captureType(scanType)}"

    /**
     * Every occurrence of each placeholder is replaced; "Scan your [Document_Type] [Capture_Type]"
     * with selection "license" and LICENSE_FRONT becomes "Scan your license front".
     */
    fun replacePlaceholders(text: String, scanType: ScanType, selection: String) =
        text.replace("[Document_Type]", selection).replace("[Capture_Type]", captureType(scanType))

    fun isSelfie(scanType: ScanType) = scanType == ScanType.SELFIE

    fun getContBtnText(scanType: ScanType, screens: Screens) = when (scanType) {
        ScanType.LICENSE_FRONT -> screens.IDConfirmation.buttons.continueButton
        ScanType.LICENSE_BACK -> screens.backConfirm.buttons.continueButton
        ScanType.PASSPORT -> screens.passport.buttons.continueButton
        // The selfie block holds its button texts directly, not under buttons.
        ScanType.SELFIE -> screens.selfieConfirmation.confirmationButtonText
    }.label

    fun getRetakeBtnText(scanType: ScanType, screens: Screens) = when (scanType) {
        ScanType.LICENSE_FRONT -> screens.IDConfirmation.buttons.retakeButton
        ScanType.LICENSE_BACK -> screens.backConfirm.buttons.retakeButton
        ScanType.PASSPORT -> screens.passport.buttons.retakeButton
        ScanType.SELFIE -> screens.selfieConfirmation.retakeButtonText
    }.label

    fun getSecondaryConfirmationText(scanType: ScanType, screens: Screens) = when (scanType) {
        // The front side reads primaryText; the other scan types read confirmationText.
        ScanType.LICENSE_FRONT -> screens.IDConfirmation.primaryText
        ScanType.LICENSE_BACK -> screens.backConfirm.confirmationText
        ScanType.PASSPORT -> screens.passport.confirmationText
        ScanType.SELFIE -> screens.selfieConfirmation.confirmationText
    }.label

    /** A float-typed dimen resource. */
    fun getFloat(context: Context, @DimenRes id: Int) = TypedValue().also { context.resources.getValue(id, it, true) }.float

    /** The selfie oval on the screen: 70% of its width, 4:3 tall, its top a sixth of the way down. */
    fun getSelfieGuidingBoxDimension(): RectF = Resources.getSystem().displayMetrics.let {
        // For example, on a 1080×2400 display: width 756, left 162, top 400, bottom 400 + 1008 =
        // 1408.
        val width = it.widthPixels * 0.7f
        val left = (it.widthPixels - width) / 2
        val top = it.heightPixels / 6f
        RectF(left, top, left + width, top + width * 4 / 3)
    }
}
