/*
 * Converts a bitmap into the float tensor the detectors feed their models, and reads a model's
 * float output buffer back into an array.
 */
package com.dalratix.docv.capturesdk.core.external.ml.impl

import android.graphics.Bitmap
import android.graphics.Color
import java.nio.ByteBuffer
import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

/**
 * The bitmap as the models take it: FLOAT32 RGB values 0..1 in a [1, height, width, 3] tensor.
 */
internal fun Bitmap.toModelInput(): TensorBuffer {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    val input = TensorBuffer.createFixedSize(intArrayOf(1, height, width, 3), DataType.FLOAT32)
    val values = input.buffer.asFloatBuffer()
    for (pixel in pixels) {
        // Alpha is dropped, and pixels are written row by row; for example 0xFF8040 becomes 1.0,
        // 0.502 and 0.251.
        values.put(Color.red(pixel) / 255f).put(Color.green(pixel) / 255f).put(Color.blue(pixel) / 255f)
    }
    return input
}

/**
 * There are capacity / 4 floats, because each float takes four bytes.
 */
internal fun ByteBuffer.toFloatArray(): FloatArray =
    FloatArray(capacity() / 4).also { asFloatBuffer().get(it) }
