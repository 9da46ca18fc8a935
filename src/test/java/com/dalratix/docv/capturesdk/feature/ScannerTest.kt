package com.dalratix.docv.capturesdk.feature

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.getSecondaryExtractedBarCodeMsg
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedBarcode
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout
import com.dalratix.docv.capturesdk.feature.scanner.data.CameraSource
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.docv.StandInCamera

@RunWith(RobolectricTestRunner::class)
internal class ScannerTest : CaptureHostTest() {
    /** Runs the scanner for up to 10 s of camera time, or until [done]. */
    private fun scanUntil(done: () -> Boolean) = runUntil(10, done)

    private fun primaryInfo() = text(R.id.tvPrimaryInfo)

    private fun paint(r: Int, g: Int, b: Int) = Paint().apply { color = Color.rgb(r, g, b) }

    /** A camera frame: a light page in the guiding box on a grey table, lines of text at its top right, and [draw]. */
    private fun page(draw: Canvas.() -> Unit = {}) = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
        // Grey outside the page; 112 on each channel lies between the page's 200 and the text
        // bars' 48.
        eraseColor(Color.rgb(112, 112, 112))
        Canvas(this).run {
            // The page spans 512 × 288 pixels, from (64, 96) to (576, 384), leaving a grey margin
            // on every side of the 640 × 480 frame.
            drawRect(64f, 96f, 576f, 384f, paint(200, 200, 200))
            // y takes 110, 130 and 150, giving three 4-pixel-tall bars from x 320 to 560 in the
            // page's upper right.
            for (y in 110 until 170 step 20) drawRect(320f, y.toFloat(), 560f, y + 4f, paint(48, 48, 48))
            // The caller's drawing comes last, so it lies on top of the page and the bars.
            draw()
        }
    }

    /** A skin-toned oval with two dark eyes. */
    private fun Canvas.face(x: Float, y: Float, r: Float) {
        // The oval is 2r wide and 2.6r tall, centred on (x, y).
        drawOval(x - r, y - 1.3f * r, x + r, y + 1.3f * r, paint(224, 172, 140))
        // The eyes sit 0.4r either side of centre and 0.3r above it, with radius r/6; for r = 100
        // at (320, 240) they are at (280, 210) and (360, 210).
        for (side in listOf(-1, 1)) drawCircle(x + side * 0.4f * r, y - 0.3f * r, r / 6, paint(40, 30, 30))
    }

    /** The camera shows [frame] to the scanner of [scanType] until its capture is previewed. */
    private fun scan(scanType: ScanType, frame: Bitmap) {
        StandInCamera.install { frame }
        open(scanType)
        scanUntil { atPreview() }
        // Runs UI work posted during capture, so texts and view-model state are settled before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cardFramesAreCheckedCapturedAndCroppedIntoThePreview() {
        // a card lit well enough for the brightness check, in the guiding box
        StandInCamera.install { frame(background = 0xFF707070.toInt()) }
        open(ScanType.LICENSE_FRONT)
        scanUntil { atPreview() }

        // Reaching the preview destination means the frame passed the checks and was captured; the
        // cropped bitmap's width over height must lie within 0.01 of 1.5857, and four metrics must
        // be recorded.
        assertEquals(R.id.dalratix_preview_fragment, navHost().navController.currentDestination!!.id)
        val output = viewModel().previewOutput!!
        assertEquals(1.5857, output.finalBitmap.width.toDouble() / output.finalBitmap.height, 0.01)
        assertEquals(4, output.metrics.size)
    }

    @Test
    fun aDarkFrameShowsTheDarkWarning() {
        StandInCamera.install { Bitmap.createBitmap(IntArray(640 * 480) { 0xFF0A0A0A.toInt() }, 640, 480, Bitmap.Config.ARGB_8888) }
        open(ScanType.PASSPORT)
        val dark = SessionManager.config().screens.passportCapture.darkText.label
        // The wait ends as soon as the label from the session config is shown, not after a fixed
        // time.
        scanUntil { primaryInfo() == dark }

        assertEquals(dark, primaryInfo())
    }

    @Test
    fun retryAndRefreshRestartTheScan() {
        var binds = 0
        // Each bind attempt is counted and fails at once with this exception, so the scanner gets
        // no frames and shows the exception message.
        CameraSource.binder = { binds++; it.onBound(false, IllegalStateException("no camera")) }
        open(ScanType.LICENSE_BACK)
        assertEquals("no camera", text(R.id.tvSecondaryInfo))

        (view(R.id.bottomLayout) as android.view.ViewGroup).getChildAt(2).performClick()
        assertEquals(2, binds)
        // Setting this saved-state key, then idling so its observer runs, triggers a third bind.
        navHost().navController.currentBackStackEntry!!.savedStateHandle["help_bs_dismiss"] = true
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, binds)
        // The scanner is still the only child fragment, so neither restart navigated away.
        assertTrue(navHost().childFragmentManager.fragments.single() is ScannerFragment)
    }

    @Test
    fun theLicenseBackBarcodeIsReadFromTheCapture() {
        val code = PDF417Writer().encode("DAQD1234567\nDCSDOE<JANE", BarcodeFormat.PDF_417, 440, 120)
        scan(ScanType.LICENSE_BACK, page().apply {
            // Set modules become black pixels offset by (100, 200), so the code covers x 100–539
            // and y 200–319, inside the page.
            for (x in 0 until code.width) for (y in 0 until code.height) if (code[x, y]) setPixel(100 + x, 200 + y, Color.BLACK)
        })
        assertEquals(SessionManager.config().screens.getSecondaryExtractedBarCodeMsg(), text(R.id.tvSecondaryInfo))
        assertEquals("DAQD1234567\nDCSDOE<JANE", (viewModel().finalOutputData!!.data as ExtractedBarcode).text)

        // A bare page has no barcode, so the no-barcode text is shown instead.
        scan(ScanType.LICENSE_BACK, page())
        assertEquals(SessionManager.config().screens.backCapture.noBarCodeText2.label, text(R.id.tvNoBarcode))
    }

    @Test
    fun twoMrzLinesAtThePassportPageFootAreFound() {
        SessionManager.countRecord().clear()
        // Two rows, at y 320 and 350, of 44 blocks each 7 × 12 pixels at an 11-pixel pitch; the
        // last block ends at 80 + 43 × 11 + 7 = 560, inside the page edge at 576.
        val mrz = page { for (y in listOf(320f, 350f)) for (i in 0 until 44) drawRect(80f + i * 11, y, 87f + i * 11, y + 12, paint(48, 48, 48)) }
        for ((frame, condition) in listOf(mrz to "mrz_partial", page() to "mrz_failed")) {
            scan(ScanType.PASSPORT, frame)
            (view(R.id.clPreviewBottom) as PreviewBottomLayout).btnDocRetake.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Retaking logs an event, and the condition of the last logged event is compared.
            assertEquals(condition, viewModel().events.last().second["condition"])
        }
    }

    @Test
    fun facesAreFoundOnSelfiesAndLicenseFronts() {
        val backdrop = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }
        // Drawing on a mutable copy keeps the backdrop faceless for the last part of the test.
        scan(ScanType.SELFIE, backdrop.copy(Bitmap.Config.ARGB_8888, true).apply { Canvas(this).face(320f, 240f, 100f) })
        assertTrue(atPreview())

        // A face with r = 50 at (150, 250) sits in the page's left half, away from the text bars.
        scan(ScanType.LICENSE_FRONT, page { face(150f, 250f, 50f) })
        assertTrue(viewModel().finalOutputData!!.found)
        assertNotEquals(SessionManager.config().screens.IDConfirmation.faceWarning.label, primaryInfo())

        StandInCamera.install { backdrop }
        open(ScanType.SELFIE)
        val notFound = controller.get().getString(R.string.dalratix_selfie_face_not_found)
        // With only the blue backdrop no face is found, so the wait is keyed on the not-found
        // string from resources.
        scanUntil { text(R.id.tvSecondaryInfo) == notFound }
        assertEquals(notFound, text(R.id.tvSecondaryInfo))
    }
}
