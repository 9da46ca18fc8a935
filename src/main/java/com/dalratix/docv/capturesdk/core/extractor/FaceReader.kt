package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import android.media.FaceDetector
import android.os.Handler
import android.os.Looper
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedFace

/**
 * Looks for up to [maxFaces] faces on [bitmap] off the main thread with Android's FaceDetector, then
 * reports the largest one (or none) to [callback] on the main thread.
 */
class FaceReader(
    private val bitmap: Bitmap,
    private val callback: ExtractorCallback,
    private val maxFaces: Int
) : Thread("FaceReader") {

    override fun run() {
        // FaceDetector takes RGB_565 bitmaps of even width.
        val image = Bitmap.createScaledBitmap(bitmap, bitmap.width and 1.inv(), bitmap.height, false)
            .copy(Bitmap.Config.RGB_565, false)
        val faces = arrayOfNulls<FaceDetector.Face>(maxFaces)
        val count = FaceDetector(image.width, image.height, maxFaces).findFaces(image, faces)
        val face = faces.take(count).filterNotNull().maxByOrNull { it.eyesDistance() }?.let {
            ExtractedFace(it.eyesDistance(), it.pose(FaceDetector.Face.EULER_Z))
        }
        Handler(Looper.getMainLooper()).post { callback.onRead(face, face != null) }
    }
}
