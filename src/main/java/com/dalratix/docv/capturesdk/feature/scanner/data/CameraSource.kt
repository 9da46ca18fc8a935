package com.dalratix.docv.capturesdk.feature.scanner.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata
import com.dalratix.docv.capturesdk.core.provider.interfaces.CameraController
import com.dalratix.docv.capturesdk.core.provider.interfaces.CaptureCallback
import java.util.concurrent.Executors

/**
 * The camera of the scanner: CameraX's preview and frame analysis bound to [owner]. Each analysed
 * frame, upright, goes to [onFrame] while analysis is on; the latest one is the picture taken.
 */
class CameraSource(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val previewView: PreviewView,
    val onBound: (Boolean, Exception?) -> Unit,
    private val onFrame: (Bitmap) -> Unit
) : CameraController {
    val analyzer by lazy { CameraSourceAnalyzer(this) }
    private var analysing = false
    private var latest: Bitmap? = null
    private var cameraProvider: ProcessCameraProvider? = null

    override fun startGeneratingFrame() = binder(this)

    /** Binds CameraX's preview and analysis use cases; the outcome goes to [onBound]. */
    fun bindCameraX() {
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            try {
                val provider = future.get().also { cameraProvider = it }
                val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
                val analysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                    .also { it.setAnalyzer(Executors.newSingleThreadExecutor(), analyzer) }
                provider.unbindAll()
                provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                onBound(true, null)
            } catch (e: Exception) {
                onBound(false, e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    override fun stopGeneratingFrame() {
        analysing = false
        cameraProvider?.unbindAll()
    }

    override fun toggleAnalysisMode(enable: Boolean) {
        analysing = enable
    }

    fun analyzeFrame(frame: ImageProxy) {
        frame.use {
            val rotation = it.imageInfo.rotationDegrees
            val bitmap = it.toBitmap().let { b ->
                if (rotation == 0) b else Bitmap.createBitmap(b, 0, 0, b.width, b.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
            }
            latest = bitmap
            if (analysing) onFrame(bitmap)
        }
    }

    /** Hands the latest frame, with a thumbnail of [cropData]'s box, to [captureCallback]. */
    override fun takePicture(type: CaptureType, instanceId: Int, cropData: CropData, captureCallback: CaptureCallback) {
        val picture = latest ?: return
        val box = cropData.guidingBox
        val thumbnail = Bitmap.createBitmap(
            picture, (box.left * picture.width).toInt(), (box.top * picture.height).toInt(),
            ((box.right - box.left) * picture.width).toInt(), ((box.bottom - box.top) * picture.height).toInt()
        )
        captureCallback.onPictureCaptured(instanceId, picture, CaptureMetadata(System.currentTimeMillis(), 0), thumbnail)
    }

    companion object {
        /**
         * Binds a source's camera: CameraX's by default. Where no camera runs (Robolectric), a device
         * stand-in replaces it and feeds frames to the source's [analyzer].
         */
        @JvmStatic
        var binder: (CameraSource) -> Unit = { it.bindCameraX() }
    }
}
