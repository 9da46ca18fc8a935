package com.dalratix.docv.capturesdk.feature

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.getSecondaryExtractedBarCodeMsg
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedBarcode
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout
import com.dalratix.docv.capturesdk.feature.scanner.data.CameraSource
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.docv.StandInCamera

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {
    private lateinit var controller: ActivityController<OrchestratorActivity>

    @After
    fun backToCameraX() = StandInCamera.uninstall()

    private fun open(scanType: ScanType) {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrchestratorActivity::class.java)
            .putExtra(OrchestratorActivity.EXTRA_SCAN_TYPES, arrayOf(scanType.name))
        controller = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup()
    }

    private fun navHost() = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment

    /** Runs the scanner for up to 10 s of camera time, or until [done]. */
    private fun scanUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    private fun text(id: Int) = controller.get().window.decorView.findViewById<TextView>(id).text.toString()

    private fun primaryInfo() = text(R.id.tvPrimaryInfo)

    private fun atPreview() = navHost().navController.currentDestination?.id == R.id.dalratix_preview_fragment

    private fun viewModel() = ViewModelProvider(controller.get()).get(OrchestratorViewModel::class.java)

    private fun paint(r: Int, g: Int, b: Int) = Paint().apply { color = Color.rgb(r, g, b) }

    /** A camera frame: a light page in the guiding box on a grey table, lines of text at its top right, and [draw]. */
    private fun page(draw: Canvas.() -> Unit = {}) = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(112, 112, 112))
        Canvas(this).run {
            drawRect(64f, 96f, 576f, 384f, paint(200, 200, 200))
            for (y in 110 until 170 step 20) drawRect(320f, y.toFloat(), 560f, y + 4f, paint(48, 48, 48))
            draw()
        }
    }

    /** A skin-toned oval with two dark eyes. */
    private fun Canvas.face(x: Float, y: Float, r: Float) {
        drawOval(x - r, y - 1.3f * r, x + r, y + 1.3f * r, paint(224, 172, 140))
        for (side in listOf(-1, 1)) drawCircle(x + side * 0.4f * r, y - 0.3f * r, r / 6, paint(40, 30, 30))
    }

    /** The camera shows [frame] to the scanner of [scanType] until its capture is previewed. */
    private fun scan(scanType: ScanType, frame: Bitmap) {
        StandInCamera.install { frame }
        open(scanType)
        scanUntil { atPreview() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cardFramesAreCheckedCapturedAndCroppedIntoThePreview() {
        // a card lit well enough for the brightness check, in the guiding box
        StandInCamera.install { frame(background = 0xFF707070.toInt()) }
        open(ScanType.LICENSE_FRONT)
        scanUntil { navHost().navController.currentDestination?.id == R.id.dalratix_preview_fragment }

        assertEquals(R.id.dalratix_preview_fragment, navHost().navController.currentDestination!!.id)
        val output = ViewModelProvider(controller.get()).get(OrchestratorViewModel::class.java).previewOutput!!
        assertEquals(1.5857, output.finalBitmap.width.toDouble() / output.finalBitmap.height, 0.01)
        assertEquals(4, output.metrics.size)
    }

    @Test
    fun aDarkFrameShowsTheDarkWarning() {
        StandInCamera.install { Bitmap.createBitmap(IntArray(640 * 480) { 0xFF0A0A0A.toInt() }, 640, 480, Bitmap.Config.ARGB_8888) }
        open(ScanType.PASSPORT)
        val dark = SessionManager.config().screens.passportCapture.darkText.label
        scanUntil { primaryInfo() == dark }

        assertEquals(dark, primaryInfo())
    }

    @Test
    fun retryAndRefreshRestartTheScan() {
        var binds = 0
        CameraSource.binder = { binds++; it.onBound(false, IllegalStateException("no camera")) }
        open(ScanType.LICENSE_BACK)
        val root = controller.get().window.decorView
        assertEquals("no camera", root.findViewById<TextView>(R.id.tvSecondaryInfo).text.toString())

        root.findViewById<View>(R.id.bottomLayout).let { (it as android.view.ViewGroup).getChildAt(2) }.performClick()
        assertEquals(2, binds)
        navHost().navController.currentBackStackEntry!!.savedStateHandle["help_bs_dismiss"] = true
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, binds)
        assertTrue(navHost().childFragmentManager.fragments.single() is ScannerFragment)
    }

    @Test
    fun theLicenseBackBarcodeIsReadFromTheCapture() {
        val code = PDF417Writer().encode("DAQD1234567\nDCSDOE<JANE", BarcodeFormat.PDF_417, 440, 120)
        scan(ScanType.LICENSE_BACK, page().apply {
            for (x in 0 until code.width) for (y in 0 until code.height) if (code[x, y]) setPixel(100 + x, 200 + y, Color.BLACK)
        })
        assertEquals(SessionManager.config().screens.getSecondaryExtractedBarCodeMsg(), text(R.id.tvSecondaryInfo))
        assertEquals("DAQD1234567\nDCSDOE<JANE", (viewModel().finalOutputData!!.data as ExtractedBarcode).text)

        scan(ScanType.LICENSE_BACK, page())
        assertEquals(SessionManager.config().screens.backCapture.noBarCodeText2.label, text(R.id.tvNoBarcode))
    }

    @Test
    fun twoMrzLinesAtThePassportPageFootAreFound() {
        SessionManager.countRecord().clear()
        val mrz = page { for (y in listOf(320f, 350f)) for (i in 0 until 44) drawRect(80f + i * 11, y, 87f + i * 11, y + 12, paint(48, 48, 48)) }
        for ((frame, condition) in listOf(mrz to "mrz_partial", page() to "mrz_failed")) {
            scan(ScanType.PASSPORT, frame)
            controller.get().window.decorView.findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocRetake.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(condition, viewModel().events.last().second["condition"])
        }
    }

    @Test
    fun facesAreFoundOnSelfiesAndLicenseFronts() {
        val backdrop = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        scan(ScanType.SELFIE, backdrop.copy(Bitmap.Config.ARGB_8888, true).apply { Canvas(this).face(320f, 240f, 100f) })
        assertTrue(atPreview())

        scan(ScanType.LICENSE_FRONT, page { face(150f, 250f, 50f) })
        assertTrue(viewModel().finalOutputData!!.found)
        assertNotEquals(SessionManager.config().screens.IDConfirmation.faceWarning.label, primaryInfo())

        StandInCamera.install { backdrop }
        open(ScanType.SELFIE)
        val notFound = controller.get().getString(R.string.dalratix_selfie_face_not_found)
        scanUntil { text(R.id.tvSecondaryInfo) == notFound }
        assertEquals(notFound, text(R.id.tvSecondaryInfo))
    }
}
