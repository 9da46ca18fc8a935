package com.dalratix.docv.capturesdk.core.external.ml.impl

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.ml.LightIntensityModel

/**
 * Runs the light intensity model; detect returns its output, whose first value is positive when the
 * frame has glare.
 */
internal class GlareDetectorImpl(private val lightIntensityModel: LightIntensityModel) {

    fun detect(bitmap: Bitmap): FloatArray {
        val output = lightIntensityModel.LightIntensityOutput(lightIntensityModel.model)
        lightIntensityModel.model.run(arrayOf(bitmap.toModelInput().buffer), mapOf(0 to output.buffer.buffer))
        return output.buffer.buffer.toFloatArray()
    }
}
