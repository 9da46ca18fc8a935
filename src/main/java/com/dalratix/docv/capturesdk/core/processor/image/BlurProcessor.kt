/*
 * Scores a frame's sharpness with a lazily loaded blur model. process scales the frame to 300x180
 * and takes the model's first output as a blur score. It reports a BLUR metric whose isDetected is
 * true when that score is at most 0.45 and whose value is one minus the score. release closes the
 * model only if a process call has loaded it.
 */
package com.dalratix.docv.capturesdk.core.processor.image

import android.content.Context
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.external.ml.impl.BlurDetectorImpl
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.interfaces.ImageProcessor
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.IResult
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.ml.BlurModel
import org.tensorflow.lite.support.model.Model

internal class BlurProcessor(private val context: Context) : ImageProcessor {
    private val blurModelDelegate = lazy { BlurModel(context, Model.Options.Builder().build()) }
    private val blurModel by blurModelDelegate
    override fun process(
        bitmap: Bitmap,
        captureType: CaptureType
    ): IResult {
        val scaledBitmap: Bitmap =
            Bitmap.createScaledBitmap(bitmap, 300, 180, true)
        val detector = BlurDetectorImpl(blurModel)
        val processed: FloatArray =
            detector.detect(scaledBitmap)
        val isAutoCapture = captureType == CaptureType.AUTO

        // For AUTO captures the scaled bitmap is returned inside the metric and must stay usable;
        // every other capture type recycles it here.
        if (!isAutoCapture) {
            scaledBitmap.recycle()
        }
        // A score of 0.3 gives isDetected true and value 0.7, while 0.6 gives false and 0.4.
        return ProcessOutput(
            metric = DetectionMetric(
                detectionType = DetectionType.BLUR,
                isDetected = processed[0] <= 0.45,
                value = 1 - processed[0].toDouble(),
                originalScaledDownBitmap = if (isAutoCapture) scaledBitmap else null),
            )
    }

    override fun release() {
        if (blurModelDelegate.isInitialized()) blurModel.model.close()
    }
}
