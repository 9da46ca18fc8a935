package com.dalratix.docv.capturesdk.core.external.ml.impl

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.ml.IddModel

/**
 * Finds the document's corners with the idd model. detect returns them as x, y pairs in the bitmap's
 * pixels (top-left, top-right, bottom-right, bottom-left), or null when the model is not confident.
 */
internal class CornerDetectorImpl(private val idModel: IddModel) {

    fun detect(bitmap: Bitmap): FloatArray? {
        val output = idModel.runInference(bitmap.toModelInput())
        val confidence = output.secondaryBuffer.buffer.toFloatArray()[0]
        if (confidence < MIN_CONFIDENCE) return null
        return output.primaryBuffer.buffer.toFloatArray().mapIndexed { i, v ->
            v * if (i % 2 == 0) bitmap.width else bitmap.height
        }.toFloatArray()
    }

    private companion object {
        const val MIN_CONFIDENCE = 0.5f
    }
}
