package com.dalratix.docv.capturesdk.common.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint

internal object ImageUtils {

    /** [dp] in pixels of this device's screen. */
    fun pxFromDp(dp: Float) = dp * Resources.getSystem().displayMetrics.density

    /** A copy of [bitmap] with the guiding box drawn in blue and the detected corners in green. */
    fun getDebugBmp(bitmap: Bitmap, detectedCorners: FloatArray, guidingBoxCorners: FloatArray): Bitmap {
        val debug = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(debug)
        val paint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2f }
        for ((corners, color) in listOf(guidingBoxCorners to Color.BLUE, detectedCorners to Color.GREEN)) {
            paint.color = color
            for (i in 0 until 4) {
                val j = (i + 1) % 4
                canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], paint)
            }
        }
        return debug
    }

    /** [bitmap] turned by [degrees] clockwise. */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
}
