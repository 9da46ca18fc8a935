package com.dalratix.docv.capturesdk.core.processor.model

import android.graphics.Bitmap

/**
 * A processor's metric, with the cropped bitmap and debug overlay when it made them.
 */
data class ProcessOutput(
    val metric: DetectionMetric,
    val outputBitmap: Bitmap? = null,
    val debugBitmap: Bitmap? = null
) : IResult
