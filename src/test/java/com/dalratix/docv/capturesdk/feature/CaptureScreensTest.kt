/*
 * Tests the preview, help and guidance screens of OrchestratorActivity without running the
 * scanner. openPreview creates the activity and primes its OrchestratorViewModel with a screen, a
 * preview output and the final output data. Only then does it start the activity and navigate
 * straight from the scanner to the preview. StandInCamera returns the fixed capture bitmap, and
 * uploads go to a CaptureApiServer. The tests check texts taken from SessionManager.config(),
 * button visibility, the MRZ failure count across repeats and recreation, upload submission,
 * navigation, and the events the view model records.
 */
package com.dalratix.docv.capturesdk.feature

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.network.transport.NetworkClient
import com.dalratix.docv.capturesdk.common.session.PrimaryHeaderData
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.session.StepHeaderData
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.feature.help.presentation.ui.HelpBSFragment
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.InfoLayout
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.SelfieOvalOverlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.docv.CaptureApiServer
import standin.docv.StandInCamera

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureScreensTest {
    private val server = CaptureApiServer()
    private lateinit var controller: ActivityController<OrchestratorActivity>
    private lateinit var viewModel: OrchestratorViewModel
    /**
     * A 320x200 bitmap in one colour. The same instance feeds the camera and the preview, so the
     * image view can be checked with assertSame.
     */
    private val capture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 160)) }

    @Before
    fun startSession() {
        StandInCamera.install { capture }
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        SessionManager.start(PrimaryHeaderData("host-token"), StepHeaderData("event-1"))
    }

    @After
    fun stopServer() {
        server.close()
        StandInCamera.uninstall()
    }

    /** Opens the host for [types] with the first one scanned: its preview shows [output]. */
    private fun openPreview(vararg types: ScanType, found: Boolean = true, output: Output = Output(capture)) {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrchestratorActivity::class.java)
            .putExtra(OrchestratorActivity.EXTRA_SCAN_TYPES, types.map { it.name }.toTypedArray())
        // The activity is only created at this point, so the view model can be primed before start
        // and resume bring up any screen.
        controller = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).create()
        viewModel = ViewModelProvider(controller.get()).get(OrchestratorViewModel::class.java)
        // Picks the first CaptureScreen for types[0]; throws NoSuchElementException if no screen
        // has that scan type.
        viewModel.updateScreenStatus(CaptureScreen.entries.first { it.scanType == types[0] })
        viewModel.previewOutput = output
        // found is the flag under test: false means the barcode or MRZ was not read.
        viewModel.finalOutputData = FinalOutputProcessData(null, null, found, false, false, 10)
        controller.start().resume().visible()
        // Lets start-up navigation settle before the scanner-to-preview action is taken from the
        // current destination.
        idle()
        navController().navigate(R.id.dalratix_action_scanner_to_preview)
        idle()
    }

    /**
     * Runs all main-looper tasks due now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun navController() =
        (controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment).navController

    private fun root(): View = controller.get().window.decorView

    private fun text(id: Int) = root().findViewById<TextView>(id).text.toString()

    @Test
    fun previewShowsTheCaptureWithTheConfigTextsOfItsScanType() {
        // With found false the preview shows the no-barcode text, and Continue takes that config's
        // label.
        openPreview(ScanType.LICENSE_BACK, found = false)

        val screens = SessionManager.config().screens
        assertSame(capture, (root().findViewById<ImageView>(R.id.imgPreview).drawable as BitmapDrawable).bitmap)
        assertEquals(screens.backCapture.noBarCodeText2.label, text(R.id.tvNoBarcode))
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.tvNoBarcode).visibility)
        assertEquals(screens.backConfirm.confirmationText.label, text(R.id.tvSecondaryInfo))
        val bottom = root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom)
        assertEquals(screens.backCapture.noBarCodeText.label, bottom.btnDocContinue.text.toString())
        // Only the document Continue button is shown for a license back.
        assertEquals(View.GONE, bottom.btnSelfieContinue.visibility)
    }

    @Test
    fun passportPreviewHidesContinueUntilTheMrzFailuresWrap() {
        // Cleared so counts start at zero. The held record keeps seeing later increments.
        val failures = SessionManager.countRecord().apply { clear() }
        // Each openPreview with found false counts one MRZ failure; after two failures Continue
        // stays hidden.
        repeat(2) { openPreview(ScanType.PASSPORT, found = false) }
        val bottom = root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom)
        assertEquals(View.INVISIBLE, bottom.btnDocContinue.visibility)

        // The third failure makes Continue visible and switches the primary text to the no-MRZ
        // message.
        openPreview(ScanType.PASSPORT, found = false)
        assertEquals(3, failures.total())
        assertEquals(View.VISIBLE, root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocContinue.visibility)
        assertEquals(SessionManager.config().screens.passport.noMRZText.label, text(R.id.tvPrimaryInfo))
    }

    @Test
    fun aRecreatedPassportPreviewShowsItsCaptureAgainAndCountsItOnce() {
        val failures = SessionManager.countRecord().apply { clear() }
        openPreview(ScanType.PASSPORT, found = false)
        // Recreation keeps the view model, so its preview output and count carry over.
        controller.recreate()
        idle()

        // The recreated preview is not counted as another failure.
        assertEquals(1, failures.total())
        // The bitmap is shown again after recreation and must not have been recycled.
        assertFalse((root().findViewById<ImageView>(R.id.imgPreview).drawable as BitmapDrawable).bitmap.isRecycled)
        assertEquals(View.INVISIBLE, root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocContinue.visibility)
    }

    @Test
    fun continueOnTheLastPreviewSubmitsTheCaptureForUploadBehindTheBlocker() {
        openPreview(ScanType.SELFIE)
        // A selfie is the only scan type here, so Continue on this preview is the last step.
        root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnSelfieContinue.performClick()

        // The blocker is visible right after the click, before the upload has finished.
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.uploadBlockerView).visibility)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s, sleeping and running main-looper tasks, until the server has stored a
        // document.
        while (server.documents.isEmpty() && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        val stored = server.documents.values.single().single()
        assertEquals("selfie" to "selfie.jpg", stored.docType to stored.fileName)
        // Every screen is marked done once the last capture is submitted.
        assertTrue(viewModel.screens().values.all { it })
    }

    @Test
    fun continueMovesToTheNextScanAndRetakeAndBackReturnToTheScanner() {
        openPreview(ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK)
        root().findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocContinue.performClick()
        idle()
        assertEquals(R.id.dalratix_scanner_fragment, navController().currentDestination!!.id)
        // The first screen still marked false is the next to do.
        assertEquals(CaptureScreen.LICENSE_BACK_SCAN, viewModel.screens().entries.first { !it.value }.key)
        // events holds pairs of name and attribute map; the first submitted event names the front
        // scan.
        assertEquals("license_front", viewModel.events.first { it.first == "submitted" }.second["scan_type"])

        // The two ways back are tried in turn, each on a freshly opened passport preview.
        for (back in listOf<(View) -> Unit>({ it.findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocRetake.performClick() },
                { it.findViewById<ViewGroup>(R.id.clPreviewToolbar).getChildAt(0).performClick() })) {
            openPreview(ScanType.PASSPORT)
            back(root())
            idle()
            assertEquals(R.id.dalratix_scanner_fragment, navController().currentDestination!!.id)
            // Going back leaves the passport preview screen as the first one not done.
            assertEquals(CaptureScreen.PASSPORT_PREVIEW, viewModel.screens().entries.first { !it.value }.key)
        }
        // The last event comes from the toolbar pass, which is recorded as a retake with type
        // back_button.
        assertEquals("passport_passport_scan_retake", viewModel.events.last().first)
        assertEquals("back_button", viewModel.events.last().second["type"])
    }

    @Test
    fun closeEndsTheCaptureAndRecordsIt() {
        openPreview(ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK)
        // The toolbar's third child closes the capture, as the recorded close_button event shows.
        root().findViewById<ViewGroup>(R.id.clPreviewToolbar).getChildAt(2).performClick()

        assertTrue(controller.get().isFinishing)
        assertEquals("clicked" to mapOf("screen" to "license_front_preview", "type" to "close_button"), viewModel.events.last())
    }

    @Test
    fun helpSheetListsTheInstructionsOfItsScanTypeAndCloses() {
        openPreview(ScanType.PASSPORT)
        // The help sheet gets its scan type as a Serializable argument.
        navController().navigate(R.id.dalratix_action_camera_help_dialog, Bundle().apply { putSerializable("scanType", ScanType.PASSPORT) })
        idle()
        // The sheet lives in the nav host fragment's child fragment manager.
        val sheet = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
            .childFragmentManager.fragments.filterIsInstance<HelpBSFragment>().single()
        val view = sheet.requireView()
        val instructions = view.findViewById<RecyclerView>(R.id.rvInstructions)
        // A RecyclerView only creates its item views during layout, so without measure and layout
        // childCount would be 0.
        instructions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        instructions.layout(0, 0, 1080, instructions.measuredHeight)
        val passport = SessionManager.config().screens.passport
        assertEquals(
            listOf(passport.helpTextLine1, passport.helpTextLine2, passport.helpTextLine3).map { it.label },
            (0 until instructions.childCount).map { instructions.getChildAt(it).findViewById<TextView>(R.id.tvInstruction).text.toString() }
        )

        view.findViewById<View>(R.id.btn_bottom_close).performClick()
        idle()
        // Closing records the help screen together with its facet type and returns to the preview.
        assertEquals("clicked" to mapOf("screen" to "help", "facet_type" to "passport_passport", "type" to "close_button"), viewModel.events.last())
        assertEquals(R.id.dalratix_preview_fragment, navController().currentDestination!!.id)
    }

    @Test
    fun guidanceViewsInflateAndDraw() {
        // Opened only to have a live activity to use as the Context for the views.
        openPreview(ScanType.SELFIE)
        val context = controller.get()
        val info = InfoLayout(context)
        // A low-brightness warning for a license front shows that screen's darkText2 label.
        info.showWarning(ScanType.LICENSE_FRONT, DetectionCallback.LOW_BRIGHTNESS, SessionManager)
        assertEquals(SessionManager.config().screens.frontCapture.darkText2.label, info.findViewById<TextView>(R.id.tvSecondaryInfo).text.toString())

        val overlay = SelfieOvalOverlayView(context)
        overlay.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        overlay.layout(0, 0, 400, 800)
        // Drawn into a bitmap of the same 400x800 size as the layout, so the view's coordinates
        // map one to one onto the bitmap's pixels.
        val drawn = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(drawn))
        // dimmed around the oval, clear inside it
        assertNotEquals(0, Color.alpha(drawn.getPixel(2, 2)))
        // The oval's centre comes from the same Utils call, so it matches the drawn oval at this
        // size.
        val oval = Utils.getSelfieGuidingBoxDimension()
        assertEquals(0, Color.alpha(drawn.getPixel(oval.centerX().toInt(), oval.centerY().toInt())))
    }
}
