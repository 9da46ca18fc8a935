package com.dalratix.docv.capturesdk.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sign
import org.dalratix.android.Utils
import org.dalratix.core.Mat

/*
 * Geometry of the document's corners. Corners are 8 floats: x, y of the top-left, top-right,
 * bottom-right and bottom-left corner.
 */

/** Side of the square frame the corner detector sees. */
private const val DETECTOR_SIZE = 256.0

/** How far a corner may sit from the guiding box's corner, as a share of the frame's width. */
private const val PROXIMITY_LIMIT = 0.1f

/** How far the detected corners are pushed out, as a share of the guiding box's width. */
private const val EDGE_EXPANSION = 0.02f

enum class DIMEN { HEIGHT, WIDTH }

/** The share of the detector's frame that the corners enclose; 0 without corners. */
fun calcMeasure(corners: FloatArray?): Double {
    corners ?: return 0.0
    val area = (0 until 4).sumOf { i ->
        val j = (i + 1) % 4
        (corners[i * 2] * corners[j * 2 + 1] - corners[j * 2] * corners[i * 2 + 1]).toDouble()
    }
    return abs(area) / 2 / (DETECTOR_SIZE * DETECTOR_SIZE)
}

/** The guiding box's corners in this bitmap's pixels. */
fun Bitmap.getGuidingBoxCorners(guidingBox: GuidingBox): FloatArray {
    val left = guidingBox.left * width
    val top = guidingBox.top * height
    val right = guidingBox.right * width
    val bottom = guidingBox.bottom * height
    return floatArrayOf(left, top, right, top, right, bottom, left, bottom)
}

/** How many pixels of this bitmap the detected corners are pushed out by. */
fun Bitmap.getEdgeExpansion(guidingBox: GuidingBox): Float =
    (guidingBox.right - guidingBox.left) * width * EDGE_EXPANSION

/** The corners moved [expansion] pixels outwards, away from their centre. */
fun getDetectedCorners(corners: FloatArray, expansion: Float): FloatArray {
    val centreX = (0 until 4).sumOf { corners[it * 2].toDouble() }.toFloat() / 4
    val centreY = (0 until 4).sumOf { corners[it * 2 + 1].toDouble() }.toFloat() / 4
    return FloatArray(8) { i ->
        val centre = if (i % 2 == 0) centreX else centreY
        corners[i] + sign(corners[i] - centre) * expansion
    }
}

/** True when every corner lies within reach of the matching guiding box corner. */
fun FloatArray.proximityCheck(guidingBoxCorners: FloatArray, width: Int): Boolean =
    (0 until 4).all { i ->
        hypot(this[i * 2] - guidingBoxCorners[i * 2], this[i * 2 + 1] - guidingBoxCorners[i * 2 + 1]) <= width * PROXIMITY_LIMIT
    }

/** How many times larger [imageMat] is than [srcMat] along [dimen]. */
fun dimenRatio(srcMat: Mat, imageMat: Mat, dimen: DIMEN): Double = when (dimen) {
    DIMEN.HEIGHT -> imageMat.rows().toDouble() / srcMat.rows()
    DIMEN.WIDTH -> imageMat.cols().toDouble() / srcMat.cols()
}

/**
 * Crops the quadrilateral of [detectedCorners] (in the detector's frame, scaled by [imgWd] and [imgHt])
 * out of [targetMat] and straightens it into a rectangle of [aspectRatio] (width to height), as wide
 * as the wider of its top and bottom edges.
 */
fun cropAndPerspectiveTransform(
    targetMat: Mat,
    detectedCorners: FloatArray,
    imgHt: Double,
    imgWd: Double,
    aspectRatio: Double
): Mat {
    val source = FloatArray(8) { i -> (detectedCorners[i] * if (i % 2 == 0) imgWd else imgHt).toFloat() }
    val width = max(hypot(source[2] - source[0], source[3] - source[1]), hypot(source[4] - source[6], source[5] - source[7]))
    val height = width / aspectRatio.toFloat()
    val matrix = Matrix().apply {
        setPolyToPoly(source, 0, floatArrayOf(0f, 0f, width, 0f, width, height, 0f, height), 0, 4)
    }
    val output = Bitmap.createBitmap(width.roundToInt(), height.roundToInt(), Bitmap.Config.ARGB_8888)
    Canvas(output).drawBitmap(targetMat.bitmapFromMat(), matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    return Mat().also { Utils.bitmapToMat(output, it) }
}

fun Mat.bitmapFromMat(): Bitmap =
    Bitmap.createBitmap(cols(), rows(), Bitmap.Config.ARGB_8888).also { Utils.matToBitmap(this, it) }
