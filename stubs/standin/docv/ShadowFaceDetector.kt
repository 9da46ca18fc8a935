/*
 * Stand-in for the device's face detection: the native part of android.media.FaceDetector, which
 * Robolectric lacks. A Robolectric shadow of its native calls, registered in
 * src/test/resources/robolectric.properties so that every test and example runs with it;
 * FaceDetector's own code runs around it. It finds a face by a plain rule: a skin-toned oval with
 * two dark eye spots in its upper half.
 */
package standin.docv

import android.graphics.Bitmap
import android.graphics.Color
import android.media.FaceDetector
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.hypot
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FaceDetector::class)
class ShadowFaceDetector {
    private var faces = emptyList<FloatArray>()

    @Implementation
    fun fft_detect(bitmap: Bitmap): Int {
        faces = listOfNotNull(face(bitmap))
        return faces.size
    }

    @Implementation
    fun fft_get_face(face: FaceDetector.Face, index: Int) {
        listOf("mConfidence", "mMidPointX", "mMidPointY", "mEyesDist", "mPoseEulerZ").forEachIndexed { i, name ->
            FaceDetector.Face::class.java.getDeclaredField(name).apply { isAccessible = true }.setFloat(face, faces[index][i])
        }
    }

    /** Confidence, the eyes' midpoint x and y, their distance and the roll in degrees of the face on [bitmap]; null if none. */
    private fun face(bitmap: Bitmap): FloatArray? {
        val w = bitmap.width
        val pixels = IntArray(w * bitmap.height).also { bitmap.getPixels(it, 0, w, 0, 0, w, bitmap.height) }
        val skin = pixels.indices.filter { pixels[it].let { c -> Color.red(c) > 95 && Color.green(c) > 40 && Color.blue(c) > 20 && Color.red(c) - maxOf(Color.green(c), Color.blue(c)) > 15 } }
        if (skin.size < pixels.size / 100) return null
        val left = skin.minOf { it % w }
        val right = skin.maxOf { it % w }
        val top = skin.first() / w
        val height = skin.last() / w - top + 1
        // an upright oval fills pi/4 of its box
        val fill = skin.size.toFloat() / ((right - left + 1) * height)
        if (fill !in 0.65f..0.9f || height < right - left || height > 2 * (right - left)) return null
        // eye spots: dark pixels between the oval's edges on their row, a fifth to a half of the way down, either side of its centre
        val edges = skin.groupBy { it / w }
        val dark = (top + height / 5 until top + height / 2).flatMap { y ->
            val row = edges[y] ?: return@flatMap emptyList()
            (row.first() % w until row.last() % w).filter { x ->
                pixels[y * w + x].let { c -> Color.red(c) + Color.green(c) + Color.blue(c) < 240 }
            }.map { x -> x to y }
        }
        val (l, r) = dark.partition { it.first < (left + right) / 2 }
        if (l.size < 4 || r.size < 4) return null
        val lx = l.map { it.first }.average().toFloat()
        val ly = l.map { it.second }.average().toFloat()
        val rx = r.map { it.first }.average().toFloat()
        val ry = r.map { it.second }.average().toFloat()
        return floatArrayOf(minOf(1f, fill / (PI / 4).toFloat()), (lx + rx) / 2, (ly + ry) / 2, hypot(rx - lx, ry - ly), Math.toDegrees(atan2(ry - ly, rx - lx).toDouble()).toFloat())
    }
}
