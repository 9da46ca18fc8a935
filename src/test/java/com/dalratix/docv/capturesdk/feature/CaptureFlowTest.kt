/*
 * Runs the whole capture flow through OrchestratorActivity, end to end. StandInCamera always
 * returns a frame() card, and every call goes to a CaptureApiServer. Each test installs the
 * camera, points NetworkClient at the server and starts a session before opening the activity.
 * runUntil from CaptureHostTest then advances the main looper and real time until a condition
 * holds or 20 s of camera time pass. The tests cover four flows: a license with a retaken back,
 * refused calls ending the activity with an error result, leaving the scanner at once, and the
 * detailed log's debug image and saved files.
 */
package com.dalratix.docv.capturesdk.feature

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.network.transport.NetworkClient
import com.dalratix.docv.capturesdk.common.session.PrimaryHeaderData
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.session.StepHeaderData
import com.dalratix.docv.capturesdk.common.utils.DETAILED_LOG_PROPERTY
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.docv.CaptureApiServer
import standin.docv.StandInCamera

@RunWith(RobolectricTestRunner::class)
internal class CaptureFlowTest : CaptureHostTest() {
    private val server = CaptureApiServer()

    @Before
    fun startSession() {
        // Every camera frame is the default card, drawn on a lighter background than frame()'s
        // default.
        StandInCamera.install { frame(background = 0xFF707070.toInt()) }
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        SessionManager.start(PrimaryHeaderData("host-token"), StepHeaderData("event-1"))
    }

    @After
    fun stop() {
        server.close()
        // Cleared so that the detailed log switched on by one test does not carry into later ones.
        System.clearProperty(DETAILED_LOG_PROPERTY)
    }

    /** Runs the flow (camera, checks, calls) for up to 20 s of camera time, or until [done]. */
    private fun runUntil(done: () -> Boolean) = runUntil(20, done)

    /**
     * Scanning ends on its own once the checks pass and the flow moves to the preview destination.
     */
    private fun scanToPreview() = runUntil { atPreview() }

    private fun bottom() = view(R.id.clPreviewBottom) as PreviewBottomLayout

    @Test
    fun licenseWithARetakenBackEndsWithTheDocumentId() {
        open(ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK)
        scanToPreview()
        bottom().btnDocContinue.performClick()
        scanToPreview()
        bottom().btnDocRetake.performClick()
        // Runs the navigation posted by the retake click, so the scanner fragment exists before it
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // Retake returns to the back scan, not the front one.
        assertEquals(CaptureScreen.LICENSE_BACK_SCAN, (navHost().childFragmentManager.fragments.single() as ScannerFragment).currentScreen)
        scanToPreview()
        assertEquals(R.id.dalratix_preview_fragment, navHost().navController.currentDestination?.id)
        bottom().btnDocContinue.performClick()
        // Continue on the last preview uploads the images and finishes the activity.
        runUntil { controller.get().isFinishing }

        // single() also checks that both images went into exactly one document.
        val (documentId, images) = server.documents.entries.single()
        assertEquals(listOf("license_front.jpg", "license_back.jpg"), images.map { it.fileName })
        // Only one upload start was made for the whole document, even across both images.
        assertEquals(1, server.uploadsStarted)
        // One status event per image; the retaken back adds no extra event.
        assertEquals(listOf("license_front_uploaded", "license_back_uploaded"), server.statusEvents)
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(documentId, shadowOf(controller.get()).resultIntent.getStringExtra(OrchestratorActivity.EXTRA_DOCUMENT_ID))
    }

    @Test
    fun aRefusedCallEndsTheFlowWithItsCodeAndMessage() {
        // an upload to a document the server has not, and a start-upload without the host's token
        for ((token, refusal) in listOf("host-token" to (4041 to "no document gone"), "" to (4010 to "missing or wrong header Authorization"))) {
            // A new session per iteration, so the second pass sends an empty token.
            SessionManager.start(PrimaryHeaderData(token), StepHeaderData("event-1"))
            SessionManager.documentId = "gone"
            open(ScanType.LICENSE_FRONT)
            scanToPreview()
            bottom().btnDocContinue.performClick()
            runUntil { controller.get().isFinishing }

            val result = shadowOf(controller.get()).resultIntent
            assertEquals(OrchestratorActivity.RESULT_ERROR, shadowOf(controller.get()).resultCode)
            // The server's code and message reach the host as intent extras, for example 4041 and
            // "no document gone".
            assertEquals(refusal, result.getIntExtra(OrchestratorActivity.EXTRA_ERROR_CODE, 0) to result.getStringExtra(OrchestratorActivity.EXTRA_ERROR_MESSAGE))
        }
    }

    @Test
    fun leavingTheScannerAtOnceDoesNotCrash() {
        // The default handler is replaced, so a crash on any thread is recorded instead of killing
        // the run.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        open(ScanType.PASSPORT)
        (view(R.id.toolbar) as ViewGroup).getChildAt(0).performClick()
        // The activity is torn down at once, before the scanner's started work can settle.
        controller.pause().stop().destroy()
        // idleFor runs main-looper tasks delayed by up to 3 s, and the sleep gives background
        // threads time to fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(300)
        // Restored before asserting, so a failing assertion does not leave the handler swapped.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun withTheDetailedLogOnThePreviewShowsTheDebugImageAndSavesTheFiles() {
        // Set before open so the flow sees it from the start.
        System.setProperty(DETAILED_LOG_PROPERTY, "true")
        open(ScanType.LICENSE_FRONT)
        scanToPreview()
        assertEquals(View.VISIBLE, view(R.id.ivDbgPreviewScan).visibility)

        view(R.id.icSaveImages).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The save is completed through the snackbar's action button.
        view(com.google.android.material.R.id.snackbar_action).performClick()
        // Files are written per scan type under filesDir; list() returns them unsorted, hence
        // sorted().
        assertEquals(listOf("blur.png", "corner.png"), File(controller.get().filesDir, "dalratix_debug/license_front").list()!!.sorted())
    }
}
