package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap

/**
 * A capture: the final (cropped) bitmap, its debug overlay and the metrics of the frame checks.
 */
data class Output(
    var finalBitmap: Bitmap,
    var debugBitmap: Bitmap? = null,
    var metrics: List<DetectionMetric> = emptyList()
)
