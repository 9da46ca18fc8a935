package com.dalratix.docv.capturesdk.common.analytics.model

import android.graphics.Rect

/**
 * A face reported with a capture: its bounds when known, whether it was found, the confidence and its
 * size metric.
 */
data class Face(
    val bounds: Rect?,
    val found: Boolean,
    val confidence: Double,
    val metric: Int
)
