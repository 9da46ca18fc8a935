package com.dalratix.docv.capturesdk.core.external.opencv.impl

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Measures a bitmap's brightness as its mean luma, 0 (black) to 1 (white).
 */
internal class BrightnessDetectorImpl {

    fun measure(bitmap: Bitmap): Double {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.sumOf { 0.299 * Color.red(it) + 0.587 * Color.green(it) + 0.114 * Color.blue(it) } /
            (pixels.size * 255.0)
    }
}
