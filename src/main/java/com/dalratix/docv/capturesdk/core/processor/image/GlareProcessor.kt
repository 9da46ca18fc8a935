/*
 * Checks a frame for glare with a lazily loaded light-intensity model. process scales the frame to
 * 112x112, runs GlareDetectorImpl, recycles the scaled copy and reports a GLARE metric. Only
 * isDetected is set, with no value, and it is true when the first model output is strictly above
 * zero. release closes the model only when a process call has loaded it.
 */
package com.dalratix.docv.capturesdk.core.processor.image

import android.content.Context
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.external.ml.impl.GlareDetectorImpl
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.interfaces.ImageProcessor
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.IResult
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.ml.LightIntensityModel
import org.tensorflow.lite.support.model.Model

class GlareProcessor(private val context: Context) : ImageProcessor {

    private val glareModelDelegate = lazy { LightIntensityModel(context, Model.Options.Builder().build()) }
    private val glareModel by glareModelDelegate
    override fun process(
        bitmap: Bitmap,
        captureType: CaptureType
    ): IResult {
        val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap, 112, 112, true)
        val detector = GlareDetectorImpl(glareModel)
        val processed = detector.detect(scaledBitmap)
        // Recycled right away because nothing in the returned metric refers to the scaled copy,
        // unlike AUTO captures in BlurProcessor.
        scaledBitmap.recycle()
        return ProcessOutput(
            metric = DetectionMetric(
                detectionType = DetectionType.GLARE,
                isDetected = (0f < processed[0]),
            ))
    }

    override fun release() {
        if (glareModelDelegate.isInitialized()) glareModel.model.close()
    }
}
