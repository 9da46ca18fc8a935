package com.dalratix.docv.capturesdk.feature.scanner.data

/**
 * What the scanner found on the last frame, for the guidance it shows: a document check that failed,
 * a capture under way, or the state of the face in a selfie.
 */
enum class DetectionCallback {
    BLUR_DETECTED, CORNER_DETECTION_FAILED, GLARE_DETECTED, LOW_BRIGHTNESS, CAPTURING,
    FACE_NOT_FOUND, FACE_NOT_ALIGNED, FACE_TOO_SMALL, FACE_ORIENTATION_WRONG, READY_FOR_SELFIE_CAPTURE
}
