/*
 * Helpers for the capture flow's screens and the texts they show. A flow is a map of CaptureScreen
 * to a done flag, and its entry order is the flow's order: getCurrent picks the first screen not
 * done, and isComplete checks them all. The text getters use the private capture function to pick
 * the config block for a scan type, then read one label from it. Selfie guidance maps a
 * DetectionCallback or the frame metrics to a string resource. getEventDataFromExtractedData turns
 * an extraction result into an event name and key-value pairs.
 */
package com.dalratix.docv.capturesdk.common.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.navigation.NavController
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.stepup.FrontId
import com.dalratix.docv.capturesdk.common.network.model.stepup.Passport
import com.dalratix.docv.capturesdk.common.network.model.stepup.Screens
import com.dalratix.docv.capturesdk.common.network.model.stepup.Selfie
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback

// The capture flow: each screen of it with whether it is done.

/** The first screen not done yet, or the last one when all are. */
internal fun Map<CaptureScreen, Boolean>.getCurrent(): CaptureScreen = entries.firstOrNull { !it.value }?.key ?: keys.last()

/**
 * An empty map counts as complete, because all is true when there are no values.
 */
internal fun Map<CaptureScreen, Boolean>.isComplete() = values.all { it }

/**
 * Every ScanType has a preview entry in CaptureScreen, so first always finds one; for example
 * PASSPORT gives PASSPORT_PREVIEW.
 */
internal fun ScanType.getCurrentScreenForPreview() = CaptureScreen.entries.first { it.scanType == this && it.isPreview }

/** Navigates by [actionId] when the current destination has that action, so that a repeated tap does nothing. */
internal fun safeNavigate(navController: NavController, actionId: Int) {
    // getAction returns null when the current destination has no such action, so a second tap
    // after navigation has already moved on is only logged; a null destination is logged the same
    // way.
    if (navController.currentDestination?.getAction(actionId) != null) navController.navigate(actionId)
    else AppLogger.logInfo("SDLT_NAV", "no action $actionId from ${navController.currentDestination?.label}")
}

/**
 * The block runs only when both values are non-null, and it receives them as non-null types;
 * otherwise nothing happens.
 */
internal inline fun <A, B> ifNotNull(a: A?, b: B?, block: (A, B) -> Unit) {
    if (a != null && b != null) block(a, b)
}

/**
 * A missing language counts as English. The test is a prefix test, so "EN", "en-GB" and "eng" all
 * match.
 */
internal fun String?.isLanguageEnglish() = this == null || lowercase().startsWith("en")

// Texts of the config, by scan type.

private fun Screens.capture(scanType: ScanType) = when (scanType) {
    // The when is exhaustive over ScanType, so adding a scan type will not compile until this gets
    // a branch.
    ScanType.LICENSE_FRONT -> frontCapture
    ScanType.LICENSE_BACK -> backCapture
    ScanType.PASSPORT -> passportCapture
    ScanType.SELFIE -> selfieCapture
}

/**
 * Each getter reads one label from the block capture picks; for example LICENSE_BACK reads
 * backCapture.alignCornersText.label.
 */
internal fun getAlignAllCornerText(scanType: ScanType, screens: Screens) = screens.capture(scanType).alignCornersText.label
internal fun getKeepSteadyText(scanType: ScanType, screens: Screens) = screens.capture(scanType).keepSteadyText.label
internal fun getWarningBlurPrimaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).blurText.label
/**
 * The Secondary getters read the field with the "2" suffix in the same block as their Primary
 * pair.
 */
internal fun getWarningBlurSecondaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).blurText2.label
internal fun getWarningGlarePrimaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).glareText.label
internal fun getWarningGlareSecondaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).glareText2.label
internal fun getWarningDarkPrimaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).darkText.label
internal fun getWarningDarkSecondaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).darkText2.label
internal fun getManualCapturePrimaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).manualCapturePrimaryText.label
internal fun getManualCaptureSecondaryText(scanType: ScanType, screens: Screens) = screens.capture(scanType).manualCaptureSecondaryText.label

/**
 * The three help lines come back in display order, one to three.
 */
internal fun getFrontDocInstruction(frontId: FrontId) =
    arrayOf(frontId.helpTextLine1.label, frontId.helpTextLine2.label, frontId.helpTextLine3.label)

/**
 * The back side uses the same FrontId type and the same fields as the front.
 */
internal fun getBackDocInstruction(backId: FrontId) = getFrontDocInstruction(backId)

internal fun getSelfieInstruction(selfie: Selfie) =
    arrayOf(selfie.instructionLine1.label, selfie.instructionLine2.label, selfie.instructionLine3.label)

internal fun getPassportInstruction(passport: Passport) =
    arrayOf(passport.helpTextLine1.label, passport.helpTextLine2.label, passport.helpTextLine3.label)

/**
 * Passport titles come from screens.passport, which is a different block from passportCapture, the
 * one the capture texts use.
 */
internal fun ScanType.getConfirmationTitleText(screens: Screens) = when (this) {
    ScanType.LICENSE_FRONT -> screens.IDConfirmation.header
    ScanType.LICENSE_BACK -> screens.backConfirm.header
    ScanType.PASSPORT -> screens.passport.header
    ScanType.SELFIE -> screens.selfieConfirmation.header
}.label

/**
 * This always reads backConfirm, the block of the back side of the license.
 */
internal fun Screens.getSecondaryExtractedBarCodeMsg() = backConfirm.extractInfo.label

/** A hint for a selfie on which the frame checks found no face; null otherwise. */
internal fun List<DetectionMetric>.getSelfiePreviewMessage(context: Context?): String? =
    firstOrNull { it.detectionType == DetectionType.SELFIE }?.takeIf { !it.isDetected }
        ?.let { context?.getString(R.string.dalratix_selfie_face_not_found) }

/**
 * The result is a string resource id; callers resolve it against their own context.
 */
@StringRes
internal fun getGuidingMessageForSelfie(callback: DetectionCallback) = when (callback) {
    DetectionCallback.FACE_NOT_ALIGNED -> R.string.dalratix_selfie_face_not_aligned
    DetectionCallback.FACE_TOO_SMALL -> R.string.dalratix_selfie_face_too_small
    DetectionCallback.FACE_ORIENTATION_WRONG -> R.string.dalratix_selfie_face_orientation_wrong
    DetectionCallback.READY_FOR_SELFIE_CAPTURE -> R.string.dalratix_selfie_ready
    else -> R.string.dalratix_selfie_face_not_found
}

/** The event that reports an extraction: its name and data; null for a selfie, which reads nothing. */
internal fun getEventDataFromExtractedData(scanType: ScanType, data: FinalOutputProcessData): Pair<String, List<Pair<String, String>>>? =
    if (scanType == ScanType.SELFIE) null
    else "extracted" to listOf(
        "scan_type" to scanType.value, "found" to data.found.toString(),
        "face_found" to data.faceFound.toString(), "pipeline_time" to data.pipelineTime.toString()
    )
