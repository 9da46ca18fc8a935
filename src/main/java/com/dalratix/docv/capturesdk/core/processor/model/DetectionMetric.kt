package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap

/**
 * One check of a frame. isDetected is the check's pass flag (corners found, sharp, glare present,
 * bright enough); value is its score; cornerList holds the detected corners as x, y pairs.
 */
data class DetectionMetric(
    val detectionType: DetectionType,
    val isDetected: Boolean,
    val value: Double = 0.0,
    val message: String? = null,
    val cornerList: List<Float> = arrayListOf(),
    val originalScaledDownBitmap: Bitmap? = null
)
