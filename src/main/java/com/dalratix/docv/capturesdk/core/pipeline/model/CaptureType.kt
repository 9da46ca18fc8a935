package com.dalratix.docv.capturesdk.core.pipeline.model

/**
 * How a frame reached the processors: AUTO for an automatic capture, AUTO_ANALYSIS for a live frame
 * analysed before capturing.
 */
enum class CaptureType {
    AUTO, AUTO_ANALYSIS
}
