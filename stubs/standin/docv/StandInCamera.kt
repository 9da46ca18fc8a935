/*
 * Stand-in for the camera device, which Robolectric has not: once installed, each scanner's
 * CameraSource binds to it instead of CameraX, and it hands the source's own analyzer a frame (a
 * bitmap the caller gives, or an image file) every [install] period on the main thread, as CameraX
 * hands camera frames; the scanner's code runs on them as on a device's.
 */
package standin.docv

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.Image
import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import com.dalratix.docv.capturesdk.feature.scanner.data.CameraSource

object StandInCamera {
    private var binds = 0

    /** The camera now shows [frame] (read at each frame), one every [periodMillis]. */
    fun install(periodMillis: Long = 100, frame: () -> Bitmap) {
        CameraSource.binder = { source ->
            val bind = ++binds
            source.onBound(true, null)
            val handler = Handler(Looper.getMainLooper())
            handler.post(object : Runnable {
                override fun run() {
                    if (bind != binds) return
                    source.analyzer.analyze(BitmapFrame(frame()))
                    handler.postDelayed(this, periodMillis)
                }
            })
        }
    }

    fun install(imageFile: String, periodMillis: Long = 100) = BitmapFactory.decodeFile(imageFile).let { image -> install(periodMillis) { image } }

    /** Back to CameraX's camera. */
    fun uninstall() {
        binds++
        CameraSource.binder = { it.bindCameraX() }
    }

    /** A camera frame holding [bitmap], upright. */
    private class BitmapFrame(private val bitmap: Bitmap) : ImageProxy, ImageInfo {
        private var crop = Rect(0, 0, bitmap.width, bitmap.height)
        private val timestamp = System.nanoTime()
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: crop }
        override fun getFormat() = android.graphics.PixelFormat.RGBA_8888
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImageInfo(): ImageInfo = this
        override fun getImage(): Image? = null
        override fun toBitmap(): Bitmap = bitmap
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = timestamp
        override fun getRotationDegrees() = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }
}
