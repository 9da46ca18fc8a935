package com.dalratix.docv.capturesdk.core.external.ml.impl

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.ml.BlurModel

/**
 * Runs the blur model; detect returns its output, whose first value is the blur probability.
 */
internal class BlurDetectorImpl(private val blurModel: BlurModel) {

    fun detect(bitmap: Bitmap): FloatArray {
        val output = blurModel.BlurOutput(blurModel.model)
        blurModel.model.run(arrayOf(bitmap.toModelInput().buffer), mapOf(0 to output.buffer.buffer))
        return output.buffer.buffer.toFloatArray()
    }
}
