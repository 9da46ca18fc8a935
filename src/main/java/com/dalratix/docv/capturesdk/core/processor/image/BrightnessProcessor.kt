/*
 * Measures the brightness of the unscaled frame and reports it as a BRIGHTNESS metric, with
 * isDetected true at 0.5 or above. No model or scaled copy is involved, so release has nothing to
 * free.
 */
package com.dalratix.docv.capturesdk.core.processor.image

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.external.opencv.impl.BrightnessDetectorImpl
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.interfaces.ImageProcessor
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.IResult
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput

internal class BrightnessProcessor : ImageProcessor {
    override fun process(
        bitmap: Bitmap,
        captureType: CaptureType
    ): IResult {
        // A new detector is made on every call; 0.5 passes the check below while 0.49 does not.
        val brightness = BrightnessDetectorImpl().measure(bitmap)
        return ProcessOutput(
            metric = DetectionMetric(
                detectionType = DetectionType.BRIGHTNESS,
                isDetected = (brightness >= 0.5),
                value = brightness,
            )
        )
    }

    override fun release() {
        // No resource to release
    }
}
