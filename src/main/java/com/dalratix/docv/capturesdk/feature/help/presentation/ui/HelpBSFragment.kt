/*
 * Shows a bottom sheet of capture help for the scan type passed as a navigation argument. It
 * inflates a HelpLayout, picks an animation asset and instruction strings from the session config,
 * and records a click event before closing. When the dialog is shown, configureBottomSheet sets
 * the sheet's height from the screen height and forces it expanded, attaching a
 * HelpBottomSheetCallback that snaps it back whenever a drag starts. On dismiss it writes a flag
 * into the previous back stack entry's saved state so the screen beneath can react; the other
 * lifecycle overrides only log under one tag.
 */
package com.dalratix.docv.capturesdk.feature.help.presentation.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.getBackDocInstruction
import com.dalratix.docv.capturesdk.common.utils.getFrontDocInstruction
import com.dalratix.docv.capturesdk.common.utils.getPassportInstruction
import com.dalratix.docv.capturesdk.common.utils.getSelfieInstruction
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import kotlin.math.roundToInt

internal class HelpBSFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logDebug("SDLT_HB_SF", "onCreate")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Configuring in the show listener defers it until the dialog is shown, so the sheet
            // container lookup in configureBottomSheet runs against the dialog's set-up content.
            setOnShowListener {
                configureBottomSheet(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        AppLogger.logDebug("SDLT_HB_SF", "onStart")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(context, R.layout.dalratix_dialog_help_bs, null)
        val helpLayout = view.findViewById<HelpLayout>(R.id.ilView)
        // The sheet is closed through the close icon below, so the layout's continue button is
        // hidden rather than wired.
        helpLayout.hideContinueButton()
        // navArgs is a lazy delegate, so the arguments are read on first use: in the when block
        // below, or in the click handler.
        val args: HelpBottomSheetFragmentArgs by navArgs()
        // Scoped to the host activity, so events go to the same orchestrator instance that other
        // screens of that activity share.
        val orchestratorViewModel: OrchestratorViewModel by activityViewModels()
        view.findViewById<ImageView>(R.id.btn_bottom_close).setOnClickListener {
            orchestratorViewModel.recordEvent(
                "clicked",
                "screen" to "help",
                "facet_type" to Utils.getDocSelFacet(
                    orchestratorViewModel.screens(),
                    args.scanType
                ),
                "type" to "close_button"
            )
            dismiss()
        }

        helpLayout.showInstructionPanel()

        // Scan types other than these four leave the animation and instruction list unset, so the
        // panel shows no content.
        when (args.scanType) {
            ScanType.LICENSE_FRONT -> {
                helpLayout.setAnimation("dalratix_how_to_front_id.json")
                helpLayout.setInstructions(getFrontDocInstruction(SessionManager.config().screens.frontId))
            }
            ScanType.LICENSE_BACK -> {
                helpLayout.setAnimation("dalratix_how_to_back_id.json")
                helpLayout.setInstructions(getBackDocInstruction(SessionManager.config().screens.backId))
            }
            ScanType.SELFIE -> {
                helpLayout.setAnimation("dalratix_how_to_selfie.json")
                helpLayout.setInstructions(getSelfieInstruction(SessionManager.config().screens.selfie))
            }
            ScanType.PASSPORT -> {
                helpLayout.setAnimation("dalratix_how_to_passport.json")
                helpLayout.setInstructions(getPassportInstruction(SessionManager.config().screens.passport))
            }
            else -> {
            }
        }
        return view
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLogger.logDebug("SDLT_HB_SF", "dialog onDismiss")
        // If there is no previous entry, the safe calls skip the write; otherwise
        // "help_bs_dismiss" is set to true on every dismiss, however it was triggered.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("help_bs_dismiss", true)
    }

    private fun configureBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Assumes the dialog contains the design_bottom_sheet container; if it does not, the
        // non-null assertion throws.
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        val layoutParams = bottomSheet.layoutParams

        // The height uses whole-screen system metrics minus pxFromDp(100f) rounded to an int; for
        // example, a 2000 px screen and a result of 300.4 rounded to 300 give a 1700 px sheet.
        val windowHeight = Resources.getSystem().displayMetrics.heightPixels
        layoutParams?.height = (windowHeight - ImageUtils.pxFromDp(100f).roundToInt())
        bottomSheet.layoutParams = layoutParams
        // Expanding after the height is applied opens the sheet at that full height instead of a
        // peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // The callback holds this same behavior, so it can reset the state during drags.
        behavior.addBottomSheetCallback(HelpBottomSheetCallback(behavior))
    }

    override fun onDetach() {
        AppLogger.logDebug("SDLT_HB_SF", "onDetach")
        super.onDetach()
    }

    /**
     * Returning this style makes the dialog use the custom bottom sheet theme.
     */
    override fun getTheme() = R.style.dalratix_CustomBottomSheetDialogTheme

    override fun onAttach(context: Context) {
        AppLogger.logDebug("SDLT_HB_SF", "onAttach")
        super.onAttach(context)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        AppLogger.logDebug("SDLT_HB_SF", "onViewStateRestored")
    }

    override fun onStop() {
        AppLogger.logDebug("SDLT_HB_SF", "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        AppLogger.logDebug("SDLT_HB_SF", "onDestroy")
        super.onDestroy()
    }
}
