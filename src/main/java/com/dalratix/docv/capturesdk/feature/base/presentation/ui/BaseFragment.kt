package com.dalratix.docv.capturesdk.feature.base.presentation.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel

/**
 * A capture screen: the flow's view model, the screen and scan type it shows, and the document
 * selection ([logTag] names the screen in the logs).
 */
internal abstract class BaseFragment(private val logTag: String) : Fragment() {

    protected val viewModel: OrchestratorViewModel by activityViewModels()

    lateinit var currentScreen: CaptureScreen
    lateinit var currentScanType: ScanType
    lateinit var selection: String

    protected fun trackEvent(name: String, vararg data: Pair<String, String>) {
        AppLogger.logDebug(logTag, "trackEvent $name")
        viewModel.recordEvent(name, *data)
    }

    /** The user left the capture from [screenName]: the flow ends. */
    protected fun handleClose(screenName: String) {
        trackEvent("clicked", "screen" to screenName, "type" to "close_button")
        requireActivity().finish()
    }
}
