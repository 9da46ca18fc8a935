package com.dalratix.docv.capturesdk.feature

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.scanner.data.CameraSource
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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

    private fun primaryInfo() = controller.get().window.decorView.findViewById<TextView>(R.id.tvPrimaryInfo).text.toString()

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
}
