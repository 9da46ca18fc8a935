package com.dalratix.docv.capturesdk.feature

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.docv.StandInCamera

/**
 * The host's start of the capture screens, shared by the tests that run them: the host activity
 * opened for the scan types, and the flow run under the camera stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
internal abstract class CaptureHostTest {
    protected lateinit var controller: ActivityController<OrchestratorActivity>

    @After
    fun backToCameraX() = StandInCamera.uninstall()

    protected fun open(vararg types: ScanType) {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrchestratorActivity::class.java)
            .putExtra(OrchestratorActivity.EXTRA_SCAN_TYPES, types.map { it.name }.toTypedArray())
        controller = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup()
    }

    protected fun navHost() = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment

    protected fun view(id: Int): View = controller.get().window.decorView.findViewById(id)

    protected fun text(id: Int) = (view(id) as TextView).text.toString()

    protected fun atPreview() = navHost().navController.currentDestination?.id == R.id.dalratix_preview_fragment

    protected fun viewModel() = ViewModelProvider(controller.get()).get(OrchestratorViewModel::class.java)

    /** Runs the flow (camera, checks, calls) for up to [seconds] of camera time, or until [done]. */
    protected fun runUntil(seconds: Int, done: () -> Boolean) {
        repeat(seconds * 10) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }
}
