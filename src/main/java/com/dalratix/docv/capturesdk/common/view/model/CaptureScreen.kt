package com.dalratix.docv.capturesdk.common.view.model

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

/**
 * A screen of the capture flow: the scanner or the preview of one scan type.
 */
enum class CaptureScreen(val scanType: ScanType, val isPreview: Boolean) {
    LICENSE_FRONT_SCAN(ScanType.LICENSE_FRONT, false),
    LICENSE_FRONT_PREVIEW(ScanType.LICENSE_FRONT, true),
    LICENSE_BACK_SCAN(ScanType.LICENSE_BACK, false),
    LICENSE_BACK_PREVIEW(ScanType.LICENSE_BACK, true),
    PASSPORT_SCAN(ScanType.PASSPORT, false),
    PASSPORT_PREVIEW(ScanType.PASSPORT, true),
    SELFIE_SCAN(ScanType.SELFIE, false),
    SELFIE_PREVIEW(ScanType.SELFIE, true);

    /** The name events report, such as "license_front_preview". */
    fun screenName() = name.lowercase()
}
