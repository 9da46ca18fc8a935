/*
 * Frames arrive through CameraSource's onFrame callback, and the processing flag lets one through
 * at a time. Document frames run the processors on the single worker thread, and their metrics
 * come back on the main handler in onChecked, which either warns and clears the flag or calls
 * capture. A capture runs the processors again on the full picture, takes the corner check's crop
 * and hands it to a reader chosen by scan type. The binding and camera source live from
 * onCreateView to onDestroyView.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageProxy
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.getCurrent
import com.dalratix.docv.capturesdk.common.utils.safeNavigate
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.extractor.BarcodeCallback
import com.dalratix.docv.capturesdk.core.extractor.BarcodeReader
import com.dalratix.docv.capturesdk.core.extractor.ExtractionSource
import com.dalratix.docv.capturesdk.core.extractor.FaceReader
import com.dalratix.docv.capturesdk.core.extractor.MrzCallback
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame.DocumentFrameProcessor
import com.dalratix.docv.capturesdk.core.processor.image.BlurProcessor
import com.dalratix.docv.capturesdk.core.processor.image.BrightnessProcessor
import com.dalratix.docv.capturesdk.core.processor.image.GlareProcessor
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.core.provider.interfaces.CaptureCallback
import com.dalratix.docv.capturesdk.databinding.ScannerBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseFragment
import com.dalratix.docv.capturesdk.feature.scanner.data.CameraSource
import com.dalratix.docv.capturesdk.feature.scanner.data.CropData
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel.BitmapListener
import java.util.concurrent.Executors
import standin.docv.MrzOcrEngine

/**
 * Scans the document (or face) of the flow's current screen: checks each camera frame (brightness,
 * corners in the guiding box, blur, glare), shows what to fix, captures when all pass, extracts what
 * the capture holds and moves to its preview.
 */
internal class ScannerFragment : BaseFragment("SDLT_SF"), CaptureCallback, BitmapListener {

    private lateinit var binding: ScannerBinding
    private lateinit var cameraSource: CameraSource
    /**
     * On a 1000 by 800 frame the box spans x 100 to 900 and y 160 to 640, giving an 800 by 480
     * thumbnail. The same box goes to the overlay, the corner processor and each CropData.
     */
    private val guidingBox = GuidingBox(0.1f, 0.2f, 0.9f, 0.8f)
    /**
     * With one thread, two frames are never processed at once, and the release queued in onDestroy
     * runs only after any check already queued.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Kept as a delegate so onDestroy can ask whether the processors were ever built. They are
     * built on the first document frame, and their order is the order onChecked reports failures
     * in.
     */
    private val processorsDelegate = lazy {
        val context = binding.root.context.applicationContext
        listOf(BrightnessProcessor(), DocumentFrameProcessor(context, guidingBox, scanType).also { it.bitmapListener = this }, BlurProcessor(context), GlareProcessor(context))
    }
    private val processors by processorsDelegate
    /**
     * True while a frame is checked or a capture is under way. A failed check, a missing face or
     * crop, or restart clears it.
     */
    private var processing = false

    val scanType: ScanType get() = currentScanType
    /**
     * onBitmap reads it, so an image posted after onStop is not shown.
     */
    var isStopped = false
        private set
    val message = "scanner stopped: extraction result dropped"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ScannerBinding.inflate(inflater, container, false)
        // the scan of the current screen's type, also when its preview sends the user back to it
        currentScreen = viewModel.screens().getCurrent().let { screen -> CaptureScreen.entries.first { it.scanType == screen.scanType && !it.isPreview } }
        currentScanType = currentScreen.scanType
        selection = Utils.getSelection(viewModel.screens())
        val primary = SessionManager.config().theme.primary
        binding.toolbar.setTitle(SessionManager.config().screens.run {
            // This when has no else, so a new ScanType will not compile until it gets its screen.
            when (scanType) {
                ScanType.LICENSE_FRONT -> frontCapture
                ScanType.LICENSE_BACK -> backCapture
                ScanType.PASSPORT -> passportCapture
                ScanType.SELFIE -> selfieCapture
            }
        }.header.label, primary.color)
        // Back finishes with no event. Close records a clicked event first.
        binding.toolbar.setBackListener { requireActivity().finish() }
        binding.toolbar.setCloseListener { handleClose(currentScreen.screenName()) }
        binding.overlayLayout.setup(scanType, guidingBox)
        binding.overlayLayout.infoLayout.showAlignCornersText(scanType, SessionManager.config().screens)
        binding.bottomLayout.btnHelp.setOnClickListener {
            // Analysis stops while help is open. The dismiss observer below restarts the scan.
            cameraSource.toggleAnalysisMode(false)
            findNavController().navigate(DalratixActionCameraHelpDialog(scanType))
        }
        binding.bottomLayout.btnRetry.setOnClickListener { ScannerRetryAction(this)() }
        binding.bottomLayout.btnCapture.setOnClickListener { capture() }
        cameraSource = CameraSource(requireContext(), viewLifecycleOwner, binding.previewView, CameraBindingCallback(this), ::onFrame)
        // the help sheet, once dismissed, hands the scan back
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>("help_bs_dismiss")
            ?.observe(viewLifecycleOwner) { dismissed -> if (dismissed) ScannerRefreshAction(this)() }
        // Frames reach onFrame only once analysis is switched on, as scheduleCapture does.
        cameraSource.startGeneratingFrame()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops a pending scheduleCapture and posted results, so none of them touches the binding
        // after the view is gone.
        main.removeCallbacksAndMessages(null)
        cameraSource.stopGeneratingFrame()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Release runs after any queued processing. Shutdown still runs queued tasks but refuses
        // new ones.
        worker.execute { if (processorsDelegate.isInitialized()) processors.forEach { it.release() } }
        worker.shutdown()
        super.onDestroy()
    }

    /** Frame analysis, for an automatic capture (a manual one if [manual]), starts in [delayMillis]. */
    fun scheduleCapture(delayMillis: Long, manual: Boolean) {
        // Manual mode shows its guidance and the Capture button and leaves analysis off. Automatic
        // mode only turns analysis on.
        main.postDelayed({
            if (manual) {
                binding.overlayLayout.infoLayout.showManualCapture(scanType, SessionManager.config().screens)
                binding.bottomLayout.btnCapture.isVisible = true
            }
            cameraSource.toggleAnalysisMode(!manual)
        }, delayMillis)
    }

    fun showError(error: String) {
        binding.overlayLayout.infoLayout.showMessage(error)
        binding.bottomLayout.btnRetry.isVisible = true
    }

    /** Starts the scan over: the camera is bound again and the guidance reset. */
    fun restart() {
        // Pending posts go first, so an earlier scheduleCapture cannot switch analysis on for the
        // new binding. The cleared flag lets the first new frame be checked.
        main.removeCallbacksAndMessages(null)
        cameraSource.stopGeneratingFrame()
        processing = false
        binding.bottomLayout.btnRetry.isVisible = false
        binding.bottomLayout.btnCapture.isVisible = false
        binding.overlayLayout.infoLayout.showAlignCornersText(scanType, SessionManager.config().screens)
        cameraSource.startGeneratingFrame()
    }

    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    fun logEvent(name: String, vararg data: Pair<String, String>) = trackEvent(name, *data)

    /** The capture and what was read from it go to the preview. */
    fun handleOutput(output: Output, data: FinalOutputProcessData) {
        // Set before navigating, since the preview reads the capture from the shared activity view
        // model.
        viewModel.previewOutput = output
        viewModel.finalOutputData = data
        viewModel.updateScreenStatus(currentScreen)
        // A scanner screen is not a preview, so its forward action leads to the preview.
        safeNavigate(findNavController(), viewModel.getNavAction(currentScreen).forwardNavActionId)
    }

    override fun onBitmap(bitmap: Bitmap) {
        // Posted to the main thread, because the bitmap can come from the worker, where the
        // processors run.
        main.post { if (!isStopped) binding.imageView.setImageBitmap(bitmap) }
    }

    private fun onFrame(frame: Bitmap) {
        if (processing) return
        processing = true
        // A selfie frame skips the processors and is shown as is. A found face captures at once,
        // while no face shows a warning and clears the flag.
        if (scanType == ScanType.SELFIE) {
            onBitmap(frame)
            FaceReader(frame, { _, found ->
                processing = false
                if (found) capture() else binding.overlayLayout.infoLayout.showWarning(scanType, DetectionCallback.FACE_NOT_FOUND, SessionManager)
            }, 1).start()
            return
        }
        worker.execute {
            // Each result must be a ProcessOutput, or the cast throws on the worker. The metrics
            // keep the processors' order.
            val metrics = processors.map { (it.process(frame, CaptureType.AUTO_ANALYSIS) as ProcessOutput).metric }
            main.post { onChecked(metrics) }
        }
    }

    private fun onChecked(metrics: List<DetectionMetric>) {
        // Glare fails when detected, and every other check fails when not detected. If brightness
        // passes and corners fail, the corner metric is the first failure, and any type outside
        // brightness, blur and glare maps to CORNER_DETECTION_FAILED.
        val failed = metrics.firstOrNull { if (it.detectionType == DetectionType.GLARE) it.isDetected else !it.isDetected }
        val warning = when (failed?.detectionType) {
            null -> null
            DetectionType.BRIGHTNESS -> DetectionCallback.LOW_BRIGHTNESS
            DetectionType.BLUR -> DetectionCallback.BLUR_DETECTED
            DetectionType.GLARE -> DetectionCallback.GLARE_DETECTED
            else -> DetectionCallback.CORNER_DETECTION_FAILED
        }
        if (warning != null) {
            binding.overlayLayout.infoLayout.showWarning(scanType, warning, SessionManager)
            processing = false
        } else capture()
    }

    private fun capture() {
        // The flag stays set through the capture, so frames are dropped until the result is
        // handled or scanning resumes.
        processing = true
        cameraSource.toggleAnalysisMode(false)
        binding.overlayLayout.infoLayout.showWarning(scanType, DetectionCallback.CAPTURING, SessionManager)
        // CameraSource calls onPictureCaptured inside this call, with its latest frame. When it
        // has no frame yet, it returns without calling back.
        cameraSource.takePicture(CaptureType.AUTO, 0, CropData(guidingBox), this)
    }

    override fun onPictureCaptured(instanceId: Int, picture: Bitmap, metadata: CaptureMetadata, thumbnail: Bitmap) {
        // A selfie is kept whole, with one passing SELFIE metric standing in for the checks.
        if (scanType == ScanType.SELFIE) return extract(Output(picture, metrics = listOf(DetectionMetric(DetectionType.SELFIE, true))))
        worker.execute {
            val results = processors.map { it.process(picture, CaptureType.AUTO) as ProcessOutput }
            // Needs a processor that reports CORNER. Its output bitmap is the document cut from
            // the picture, or null when no corners were found.
            val corners = results.first { it.metric.detectionType == DetectionType.CORNER }
            main.post {
                val crop = corners.outputBitmap
                if (crop == null) {
                    // the document moved away from the box: keep scanning
                    processing = false
                    // Analysis turns back on, and the cleared flag lets the next frame be checked.
                    cameraSource.toggleAnalysisMode(true)
                } else extract(Output(crop, corners.debugBitmap, results.map { it.metric }))
            }
        }
    }

    /**
     * Frames come through CameraSource's onFrame callback instead, so this one does nothing.
     */
    override fun onFrameReady(instanceId: Int, image: ImageProxy) = Unit

    /** Reads what the capture holds; the result reaches [handleOutput] through ExtractionResultHandler. */
    private fun extract(output: Output) {
        val handler = ExtractionResultHandler(this, output)
        // Each reader's callback measures the extraction's elapsed time from this start.
        val start = System.currentTimeMillis()
        // The front and the selfie go to the face reader, whose result reaches the handler with
        // the elapsed milliseconds.
        when (scanType) {
            // the back of a license with no barcode read is then checked for a face
            ScanType.LICENSE_BACK -> BarcodeReader(output.finalBitmap, BarcodeCallback(start, ExtractionSource(output), handler)).start()
            ScanType.PASSPORT -> MrzOcrEngine.read(output.finalBitmap, MrzCallback(start, ExtractionSource(output), handler))
            else -> FaceReader(output.finalBitmap, { face, found ->
                handler.onResult(FinalOutputProcessData(face, null, found, found, false, System.currentTimeMillis() - start))
            }, 1).start()
        }
    }
}
