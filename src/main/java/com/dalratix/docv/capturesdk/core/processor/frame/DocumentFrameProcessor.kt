/*
 * Finds a document's four corners in a camera frame with a lazily loaded corner model. When those
 * corners sit close to the on-screen guiding box, it crops the full-resolution frame to a
 * perspective-corrected document image. process shrinks the frame to 256x256, runs the detector on
 * it and passes the corners to postProcess, which checks alignment and maps the crop back onto the
 * original bitmap using the size ratios between the two. Everything is packed into a CORNER
 * DetectionMetric plus optional debug and listener bitmaps. release closes the model only if some
 * process call has loaded it.
 */
package com.dalratix.docv.capturesdk.core.processor.frame

import android.content.Context
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.utils.DIMEN
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.common.utils.bitmapFromMat
import com.dalratix.docv.capturesdk.common.utils.calcMeasure
import com.dalratix.docv.capturesdk.common.utils.cropAndPerspectiveTransform
import com.dalratix.docv.capturesdk.common.utils.dimenRatio
import com.dalratix.docv.capturesdk.common.utils.getDetectedCorners
import com.dalratix.docv.capturesdk.common.utils.getEdgeExpansion
import com.dalratix.docv.capturesdk.common.utils.getGuidingBoxCorners
import com.dalratix.docv.capturesdk.common.utils.proximityCheck
import com.dalratix.docv.capturesdk.core.external.ml.impl.CornerDetectorImpl
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.interfaces.ImageProcessor
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel.BitmapListener
import com.dalratix.docv.capturesdk.ml.IddModel
import org.dalratix.android.Utils
import org.dalratix.core.Mat
import org.tensorflow.lite.support.model.Model

internal class DocumentFrameProcessor(
    private val context: Context,
    private val guidingBox: GuidingBox,
    private val scanType: ScanType,
) : ImageProcessor {
    /**
     * Gets the scaled frame, or its debug overlay when one was built, on AUTO_ANALYSIS calls only;
     * while null, nothing is sent.
     */
    var bitmapListener: BitmapListener? = null

    /**
     * Kept as a Lazy object, not only as a delegate, so release can ask isInitialized() and avoid
     * loading the model just to close it.
     */
    private val cornerModelDelegate = lazy { IddModel(context, Model.Options.Builder().build()) }
    private val cornerModel by cornerModelDelegate
    /**
     * Aspect ratio passed to cropAndPerspectiveTransform: 1.4204 for PASSPORT scans and 1.5857 for
     * every other scan type.
     */
    private val aspectRatio by lazy {
        if (scanType == ScanType.PASSPORT) 1.4204 else 1.5857
    }
    /**
     * When corners are found but fail the alignment check, isDetected is false and outputBitmap is
     * null, yet cornerList still carries those corners; it is empty only when the detector returns
     * none.
     */
    override fun process(
        bitmap: Bitmap,
        captureType: CaptureType
    ): ProcessOutput {
        AppLogger.logDetailed("SDLT_CD", "process called")
        // A new detector wraps the shared model on each call, while the model itself is built
        // once, on the first call.
        val detector = CornerDetectorImpl(
            idModel = cornerModel
        )
        // Detection and alignment run on a fixed 256x256 copy whatever the input's shape; only the
        // final crop reads the full-resolution bitmap.
        val downScaledBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)
        val isAutoAnalysis = captureType == CaptureType.AUTO_ANALYSIS

        var originalBitmap: Bitmap? = null
        // Only AUTO captures keep this copy, exposed as originalScaledDownBitmap; for every other
        // capture type that field is null.
        if (captureType == CaptureType.AUTO)
            originalBitmap = downScaledBitmap.copy(downScaledBitmap.config!!, downScaledBitmap.isMutable)

        var outputBitmap: Bitmap? = null
        var detectedCorners: FloatArray? = null

        // One variable times two steps: first detection, then it is reset to time the crop.
        var timeTaken = System.currentTimeMillis()
        detectedCorners = detector.detect(downScaledBitmap)
        AppLogger.logDetailed("SDLT_CD", "timeTaken: ${System.currentTimeMillis() - timeTaken}")
        timeTaken = System.currentTimeMillis()
        // With no corners postProcess is skipped, so outputBitmap stays null.
        if (detectedCorners != null) {
            outputBitmap = postProcess(
                downScaledBitmap,
                bitmap,
                detectedCorners,
            )
        }
        // Logs whenever no crop came out, whether no corners were found or they failed alignment.
        outputBitmap ?: AppLogger.logInfo("SDLT_CD", "null ml processor output")
        AppLogger.logDetailed("SDLT_CD", "timeTakenCropping: ${System.currentTimeMillis() - timeTaken}")
        // outputBitmap can be non-null only when corners exist, so this is true exactly when a
        // crop was produced.
        val isCornerDetected = (outputBitmap != null && detectedCorners != null)
        // The overlay draws the corners and guiding box on the 256x256 frame and is built only
        // when the common Utils debug flag is on; the full package name keeps it apart from the
        // imported org.dalratix.android.Utils.
        val bitmapWithCorners =
            if (detectedCorners != null && com.dalratix.docv.capturesdk.common.utils.Utils.showDebugImage()) {
                AppLogger.logDetailed("SDLT_CD", "bitmapWithCorners")
                ImageUtils.getDebugBmp(downScaledBitmap, detectedCorners, downScaledBitmap.getGuidingBoxCorners(guidingBox))
            } else {
                AppLogger.logDetailed("SDLT_CD", "Not creating debug image")
                null
            }

        // AUTO_ANALYSIS frames reach the listener even when nothing was detected, falling back to
        // the plain scaled frame.
        if (isAutoAnalysis) {
            bitmapListener?.onBitmap(bitmapWithCorners ?: downScaledBitmap)
        }
        return ProcessOutput(
            metric = DetectionMetric(
                detectionType = DetectionType.CORNER,
                isDetected = isCornerDetected,
                value = calcMeasure(detectedCorners),
                null,
                cornerList = detectedCorners?.toList() ?: arrayListOf(),
                originalScaledDownBitmap = originalBitmap
            ),
            outputBitmap = outputBitmap,
            debugBitmap = if (isCornerDetected) bitmapWithCorners else null
        )
    }

    /**
     * Corners are first adjusted by the guiding box's edge expansion, then compared with the box
     * corners in the same 256x256 space. It returns null if they are not close enough, otherwise
     * the crop taken from the full-size bitmap.
     */
    private fun postProcess(
        downScaledBitmap: Bitmap,
        originalBitmap: Bitmap,
        detectedCorners: FloatArray
    ): Bitmap? {
        val transformedCorners =
            getDetectedCorners(detectedCorners, downScaledBitmap.getEdgeExpansion(guidingBox))
        val guidingBoxCorners = downScaledBitmap.getGuidingBoxCorners(guidingBox)
        AppLogger.logDetailed("SDLT_CD", "postProcess - downScaledBitmap: ${downScaledBitmap.width}x${downScaledBitmap.height} |  originalBitmap: ${originalBitmap.width}x${originalBitmap.height} | detectedCorners: $transformedCorners | guidingBoxCorners: $guidingBoxCorners")
        val isAligned = transformedCorners.proximityCheck(guidingBoxCorners, downScaledBitmap.width)
        if (!isAligned) {
            AppLogger.logInfo("SDLT_CD", "Rejecting detected corners as they are not aligned close to the guiding box")
            return null
        }
        // The scaled bitmap becomes a Mat only so dimenRatio can compare sizes, and it is released
        // as soon as both ratios are known.
        val srcMat = Mat()
        Utils.bitmapToMat(
            downScaledBitmap,
            srcMat
        )
        val imageMat = Mat()
        Utils.bitmapToMat(
            originalBitmap,
            imageMat
        )

        // Separate height and width ratios are needed because the frame was squashed to a square:
        // a 1024x768 frame differs from 256x256 by a factor of 4 in width but 3 in height.
        val imgHt = dimenRatio(srcMat, imageMat, DIMEN.HEIGHT)
        val imgWd = dimenRatio(srcMat, imageMat, DIMEN.WIDTH)
        srcMat.release()
        val outputMat = cropAndPerspectiveTransform(
            targetMat = imageMat,
            detectedCorners = transformedCorners,
            imgHt = imgHt,
            imgWd = imgWd,
            aspectRatio = aspectRatio
        )
        // The full-size Mat is freed once the transform has produced outputMat.
        imageMat.release()
        return outputMat.bitmapFromMat()
    }

    override fun release() {
        if (cornerModelDelegate.isInitialized()) cornerModel.model.close()
    }
}
