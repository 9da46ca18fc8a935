/*
 * Shows the image captured for the current scan step, with themed styling and result messages, and
 * lets the user continue to the next step, retake or close. onCreateView reads the current screen
 * and scan type, styles the toolbar, bottom buttons and info view from the SessionManager config,
 * and then, if both the preview output and the final output data exist, sizes the image card,
 * writes the messages for the result and attaches the listeners. For passports, mrzCondition is
 * saved in the instance-state bundle, so a recreated view reuses the stored condition instead of
 * calling the failure counter again, and retake events report that same condition. Bitmaps held by
 * the view model are recycled when the view is destroyed, unless the activity is only changing
 * configuration.
 */
package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.Utils
import com.dalratix.docv.capturesdk.common.utils.getConfirmationTitleText
import com.dalratix.docv.capturesdk.common.utils.getCurrent
import com.dalratix.docv.capturesdk.common.utils.getCurrentScreenForPreview
import com.dalratix.docv.capturesdk.common.utils.getSecondaryExtractedBarCodeMsg
import com.dalratix.docv.capturesdk.common.utils.getSelfiePreviewMessage
import com.dalratix.docv.capturesdk.common.utils.ifNotNull
import com.dalratix.docv.capturesdk.common.utils.isComplete
import com.dalratix.docv.capturesdk.common.utils.isLanguageEnglish
import com.dalratix.docv.capturesdk.common.utils.safeNavigate
import com.dalratix.docv.capturesdk.common.utils.setCorner
import com.dalratix.docv.capturesdk.common.utils.setCornerStroke
import com.dalratix.docv.capturesdk.common.utils.setupText
import com.dalratix.docv.capturesdk.common.view.model.CaptureScreen
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.databinding.FragmentPreviewDalratixBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseFragment
import com.dalratix.docv.capturesdk.feature.preview.helper.PreviewDebugger

/**
 * viewModel, currentScreen, currentScanType, selection, trackEvent and handleClose are not
 * declared in this class, and the tag passed to BaseFragment equals TAG in the companion.
 */
internal class PreviewFragment : BaseFragment("SDLT_PreF") {

    /**
     * Null until a passport preview assigns one of "mrz_bypass", "mrz_success", "mrz_partial" or
     * "mrz_failed". Once restored from the bundle, any non-null value stops failureCounter.count
     * from being called again for the same capture.
     */
    private var mrzCondition: String? = null
    /**
     * Taken once per fragment instance. The Boolean returned by count(found) becomes the wrap flag
     * used for passports, and total() is sent with retake events.
     */
    private val failureCounter = SessionManager.countRecord()

    /**
     * The order matters: the saved condition and the scan type are set first, the default texts
     * and colours next, and the result-specific overrides last, so the result-specific text is
     * what stays on screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = FragmentPreviewDalratixBinding.inflate(inflater, container, false)
        // This must run before updateInfoWithData reads mrzCondition inside the ifNotNull block
        // below. Otherwise a recreated view would count the same passport capture a second time.
        savedInstanceState?.getString(MRZ_CONDITION)?.let { mrzCondition = it }
        // Every later branch reads currentScanType, so it is set before any styling.
        currentScreen = viewModel.screens().getCurrent()
        currentScanType = currentScreen.scanType
        selection = Utils.getSelection(viewModel.screens())

        val primary = SessionManager.config().theme.primary
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so a bad
        // theme value makes view creation fail.
        b.root.setBackgroundColor(Color.parseColor(primary.backgroundColor))

        with(b.clPreviewToolbar) {
            setToolbarBg(Color.parseColor(primary.backgroundColor))
            setTitle(
                currentScanType.getConfirmationTitleText(SessionManager.config().screens),
                SessionManager.config().theme.primary.color
            )
        }

        with(b.clPreviewBottom) {

            // Both the document and the selfie button pairs are styled. setScannerMode later
            // decides which pair is shown.
            btnDocContinue.setCorner(
                primary.button.primary.backgroundColor,
                primary.button.primary.borderColor
            )

            btnSelfieContinue.setCorner(
                primary.button.primary.backgroundColor,
                primary.button.primary.borderColor
            )
            // This is the default label. updateInfoWithData replaces it for a back license with no
            // barcode found.
            btnDocContinue.setupText(
                Utils.getContBtnText(currentScanType, SessionManager.config().screens),
                primary.button.primary.color
            )
            btnSelfieContinue.setupText(
                Utils.getContBtnText(currentScanType, SessionManager.config().screens),
                primary.button.primary.color
            )

            btnDocRetake.setCornerStroke(
                primary.button.secondary.borderColor
            )
            btnSelfieRetake.setCornerStroke(
                primary.button.secondary.borderColor
            )
            // This is the default retake label. A passport with no MRZ data gets its own label
            // later.
            btnDocRetake.setupText(
                Utils.getRetakeBtnText(currentScanType, SessionManager.config().screens),
                primary.button.secondary.color
            )
            btnSelfieRetake.setupText(
                Utils.getRetakeBtnText(currentScanType, SessionManager.config().screens),
                primary.button.secondary.color
            )
        }

        with(
            b.previewInfoView
        ) {
            // The default secondary message. For a back license with parsed barcode data, or for a
            // selfie with a message, updateInfoWithData overwrites it.
            setSecondaryText(
                Utils.getSecondaryConfirmationText(
                    currentScanType,
                    SessionManager.config().screens
                ),
                primary.color
            )
        }

        with(b.brandView) {
            setPowerByText(getString(R.string.dalratix_powered_by))
            setupLayout()
        }

        // The block receives both values. If it is skipped, no image, messages, debug view or
        // continue, retake and close listeners are set, but the back listener below is still
        // attached.
        ifNotNull(viewModel.previewOutput, viewModel.finalOutputData) { imageOutput, data ->
            setScannerMode(b, data)
            updateInfoWithData(b, imageOutput, data)

            b.imgPreview.setImageBitmap(imageOutput.finalBitmap)

            setListeners(b, imageOutput, data)
            showDebugImage(b, imageOutput)
        }
        setupBackListener(b)

        return b.root
    }

    /**
     * Sizes the image container and card for the scan type, styles the card border, and shows the
     * button pair that matches the document or the selfie.
     */
    private fun setScannerMode(
        b: FragmentPreviewDalratixBinding,
        data: FinalOutputProcessData
    ) {
        AppLogger.logDebug(TAG, "setScannerMode - documentType: ${currentScanType}")
        // Update the width percentage of the container
        val originalParams = b.clImageContainer.layoutParams as ConstraintLayout.LayoutParams
        // A selfie uses the vertical width percentage. All three document types use the horizontal
        // one.
        originalParams.matchConstraintPercentWidth = if (currentScanType == ScanType.SELFIE) {
            Utils.getFloat(
                b.clImageContainer.context,
                R.dimen.vertical_card_parent_width_percentage_dalratix
            )
        } else {
            Utils.getFloat(
                b.clImageContainer.context,
                R.dimen.horizontal_card_parent_width_percentage_dalratix
            )
        }
        // Reassigning layoutParams makes the view request a new layout. Changing the object in
        // place alone does not.
        b.clImageContainer.layoutParams = originalParams

        val materialView = b.cvPreviewImage

        // Update the aspect ratio of the MaterialCardView
        val materialOriginalParams = materialView.layoutParams as ConstraintLayout.LayoutParams
        // Because this when is an expression over the ScanType enum, it must cover every value, so
        // a new scan type needs its own ratio branch here. Front and back licenses pick the
        // vertical ratio only when data.isCardVertical is true.
        materialOriginalParams.dimensionRatio = when (currentScanType) {
            ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK -> {
                materialView.resources.getString(
                    if (data.isCardVertical) R.string.dalratix_vertical_license_aspect_ratio_bg
                    else R.string.dalratix_license_aspect_ratio_bg
                )
            }

            ScanType.PASSPORT -> materialView.resources.getString(
                R.string.dalratix_passport_aspect_ratio_preview_bg
            )

            ScanType.SELFIE -> materialView.resources.getString(R.string.dalratix_selfie_preview_ratio)
        }
        materialView.layoutParams = materialOriginalParams

        // Update the stroke (border) properties
        materialView.setStrokeColor(ContextCompat.getColor(materialView.context, R.color.dalratix_black))
        // Converts the dp dimension to pixels and then truncates. For example, 1.5dp at density
        // 2.0 gives 3.0, so 3px, and 1dp at density 1.5 gives 1.5, so 1px.
        materialView.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Utils.getFloat(materialView.context, R.dimen.preview_image_stroke_radius_dalratix),
                materialView.context.resources.displayMetrics
            ).toInt()
        )
        materialView.radius =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Utils.getFloat(materialView.context, R.dimen.preview_image_corner_radius_dalratix),
                materialView.context.resources.displayMetrics
            )
        // Update button visibility based on ScanType
        when (currentScanType) {
            ScanType.LICENSE_FRONT, ScanType.LICENSE_BACK, ScanType.PASSPORT -> b.clPreviewBottom.showDocumentButtons()
            ScanType.SELFIE -> b.clPreviewBottom.showSelfieButtons()
        }
    }

    /**
     * Overrides the default texts and button states based on what the final output processor found
     * for each scan type.
     */
    private fun updateInfoWithData(b: FragmentPreviewDalratixBinding, output: Output, data: FinalOutputProcessData) {
        when (currentScanType) {
            ScanType.LICENSE_BACK -> {
                // A back license has three outcomes. Found with parsed data shows the
                // extracted-barcode message. Found with null data shows the no-barcode-data
                // warning. Not found shows tvNoBarcode, relabels the continue button, and adds the
                // face warning only when faceFound is true.
                if (data.found) {
                    data.data?.let {
                        AppLogger.logInfo(TAG, "Setting barcode data to preview output")
                        b.previewInfoView.setSecondaryText(
                            SessionManager.config().screens.getSecondaryExtractedBarCodeMsg(),
                            SessionManager.config().theme.primary.color
                        )
                    } ?: run {
                        AppLogger.logError(TAG, "BarCode - not able to parse/read")
                        b.previewInfoView.showPrimaryTextWithImage(
                            SessionManager.config().screens.backConfirm.noBarCodeDataText.label,
                            SessionManager.config().theme.primary.color
                        )
                    }
                } else {
                    b.tvNoBarcode.setupText(
                        SessionManager.config().screens.backCapture.noBarCodeText2.label,
                        SessionManager.config().theme.primary.color,
                        View.VISIBLE
                    )
                    b.clPreviewBottom.btnDocContinue.setupText(
                        SessionManager.config().screens.backCapture.noBarCodeText.label,
                        SessionManager.config().theme.primary.button.primary.color
                    )

                    if (data.faceFound) {
                        b.previewInfoView.showPrimaryTextWithImage(
                            SessionManager.config().screens.backConfirm.faceWarning.label,
                            SessionManager.config().theme.primary.color
                        )
                    }
                }
            }

            ScanType.LICENSE_FRONT -> {
                // A front license shows the face warning only when data.found is false. Otherwise
                // the default secondary text stays.
                if (!data.found) {
                    b.previewInfoView.showPrimaryTextWithImage(
                        SessionManager.config().screens.IDConfirmation.faceWarning.label,
                        SessionManager.config().theme.primary.color
                    )
                }
            }

            ScanType.PASSPORT -> {
                // The capture is counted once: a recreated view takes the condition it had. The
                // flag says whether the failure count has wrapped, and it takes precedence over
                // the MRZ result below.
                val failureCountWrapped = mrzCondition?.let { it == "mrz_bypass" } ?: failureCounter.count(data.found)
                // The first matching case wins. For example, wrapped=true with non-null data still
                // gives "mrz_bypass". A restored "mrz_success" gives wrapped=false without calling
                // the counter, so the result is rebuilt from data.data.
                mrzCondition = when {
                    failureCountWrapped -> "mrz_bypass"
                    data.data != null -> "mrz_success"
                    data.found -> "mrz_partial"
                    else -> "mrz_failed"
                }

                AppLogger.logDebug(
                    TAG,
                    "updateInfoWithData - found: ${data.found}, failureCountWrapped: $failureCountWrapped, mrzCondition: $mrzCondition"
                )

                // Everything below runs only when there is no MRZ data. With found=false and
                // wrapped=false, the secondary text is hidden and the continue button is hidden
                // and disabled. With found=true or wrapped=true, continue stays usable, so the
                // user can go on without MRZ data.
                if (data.data == null) {
                    b.clPreviewBottom.btnDocRetake.setupText(
                        SessionManager.config().screens.passport.buttons.noMRZRetakeButton.label,
                        SessionManager.config().theme.primary.button.secondary.color
                    )
                    b.previewInfoView.showPrimaryTextWithImage(
                        SessionManager.config().screens.passport.noMRZText.label,
                        SessionManager.config().theme.primary.color
                    )

                    //Hide secondary text for MRZ failure
                    if (!data.found && !failureCountWrapped) {
                        b.previewInfoView.hideSecondaryText()
                    }

                    with(b.clPreviewBottom) {
                        //Hide continue button for MRZ failure only if not found in scanning and the failure count has not wrapped.
                        if (!data.found && !failureCountWrapped) {
                            // isInvisible sets INVISIBLE rather than GONE, so the button still
                            // takes up its space and the layout does not shift.
                            btnDocContinue.isInvisible = true
                            btnDocContinue.isEnabled = false
                        } else {
                            btnDocContinue.isEnabled = true
                        }
                        btnDocRetake.isEnabled = true
                    }
                }
            }

            // In English the message comes from the capture metrics. If that is null, the default
            // secondary text stays. In other languages the configured confirmation label is used.
            ScanType.SELFIE -> {
                AppLogger.logDebug(TAG, "selfie will not use final output processor")
                val msg =
                    if (SessionManager.language.isLanguageEnglish())
                        output.metrics.getSelfiePreviewMessage(context)
                    else SessionManager.config().screens.selfieConfirmation.confirmationText.label

                msg?.let {
                    b.previewInfoView.setSecondaryText(
                        it,
                        SessionManager.config().theme.primary.color
                    )
                }
            }
        }
    }

    /**
     * This is attached outside the ifNotNull block, so back works even when there is no output to
     * show.
     */
    private fun setupBackListener(b: FragmentPreviewDalratixBinding) {
        b.clPreviewToolbar.setBackListener {
            handleRetake("back_button")
        }
    }

    /**
     * Continue first reports the step and submits the image, selection, parsed data and face. Then
     * it either shows the upload blocker, if every screen is complete, or moves to the next scan.
     */
    private fun setListeners(b: FragmentPreviewDalratixBinding, imageOutput: Output, data: FinalOutputProcessData) {
        b.clPreviewBottom.setContinueListener {
            AppLogger.logDebug(TAG, "setContinueListener called after click")
            viewModel.onContinue(currentScanType)
            viewModel.submitOutput(
                currentScanType,
                imageOutput,
                selection,
                data.data,
                data.face
            )

            if (viewModel.screens().isComplete()) {
                AppLogger.logDebug(TAG, "showLoader called")
                // No navigation happens on this branch. The blocker and progress indicator stay on
                // screen until something outside this class moves on.
                b.uploadBlockerView.visibility = View.VISIBLE
                b.progressIndicator.visibility = View.VISIBLE
            } else {
                navigateToNextScan(
                    currentScanType,
                    currentScanType.getCurrentScreenForPreview()
                )
            }
        }
        b.clPreviewBottom.setRetakeListener {
            AppLogger.logDebug(TAG, "setRetakeListener called after click")
            handleRetake("retake_button")
        }

        b.clPreviewToolbar.setCloseListener {
            AppLogger.logDebug(TAG, "setCloseListener called after click")
            handleClose(currentScanType.getCurrentScreenForPreview().screenName())
        }
    }

    /**
     * The debug overlay and save icon appear only when debug images are enabled and a debug bitmap
     * exists that has not been recycled. A bitmap recycled in onDestroyView fails this check.
     */
    private fun showDebugImage(b: FragmentPreviewDalratixBinding, imageOutput: Output) {
        val isDebug = Utils.showDebugImage()
        if (isDebug && imageOutput.debugBitmap != null && imageOutput.debugBitmap?.isRecycled != true) {

            // The click listener holds the application context, which outlives this view, for the
            // export started from the snackbar action.
            activity?.applicationContext?.let { context ->
                b.icSaveImages.setOnClickListener { view ->
                    AppLogger.logDebug(TAG, "Debug image saver clicked")
                    Snackbar.make(view, "Export debug images to disk?", Snackbar.LENGTH_LONG)
                        .setAction("YES") {
                            exportDebugImages(context, imageOutput, view)
                        }
                        .setActionTextColor(Color.GREEN)
                        .setAnchorView(view)
                        .show()
                }
            }

            b.ivDbgPreviewScan.visibility = View.VISIBLE
            b.icSaveImages.visibility = View.VISIBLE
            b.ivDbgPreviewScan.setImageBitmap(imageOutput.debugBitmap)
        } else {
            AppLogger.logDebug(
                TAG,
                "showDebugImage: ${Utils.showDebugImage()} | debug img null: ${imageOutput.debugBitmap == null} | recycled: ${imageOutput.debugBitmap?.isRecycled}"
            )
            b.ivDbgPreviewScan.visibility = View.GONE
            b.icSaveImages.visibility = View.GONE
        }
    }

    /**
     * Only the scan type and the capture metrics are passed to PreviewDebugger.
     */
    private fun exportDebugImages(context: Context, imageOutput: Output, view: View) {
        PreviewDebugger(
            context,
            currentScanType,
            imageOutput.metrics
        ).export()
    }

    /**
     * Reads the forward action for the screen before marking that screen's status, then navigates
     * through safeNavigate.
     */
    private fun navigateToNextScan(currentScanType: ScanType, currentScreen: CaptureScreen) {
        AppLogger.logDebug(
            TAG,
            "navigateToNextScan called: currentScanType: $currentScanType || currentScreen: $currentScreen"
        )
        val forwardNavActionId = viewModel.getNavAction(currentScreen).forwardNavActionId
        viewModel.updateScreenStatus(currentScreen)
        safeNavigate(findNavController(), forwardNavActionId)
    }

    /**
     * Tracks a retake event and goes back along the preview screen's backward action. The value
     * tells whether it came from the toolbar back button or the retake button.
     */
    private fun handleRetake(value: String) {
        val preview = currentScanType.getCurrentScreenForPreview()

        // Selfies use the "_retake" template and documents use "_scan_retake". replacePlaceholders
        // fills in the bracketed parts from the scan type and selection.
        val screen = if (Utils.isSelfie(currentScanType)) "[Document_Type]_[Capture_Type]_retake" else "[Document_Type]_[Capture_Type]_scan_retake"

        // Only passports add extras, spread into the vararg. For example, a total of 3 and
        // condition "mrz_failed" send type, failure_count "3" and condition "mrz_failed". The
        // condition is left out while mrzCondition is null.
        trackEvent(Utils.replacePlaceholders(screen, currentScanType, selection), "type" to value,
            *if (currentScanType == ScanType.PASSPORT) mutableListOf(
                "failure_count" to failureCounter.total().toString()
            ).apply { mrzCondition?.let { add("condition" to it) } }.toTypedArray() else emptyArray()
        )
        safeNavigate(findNavController(), viewModel.getNavAction(preview).backwardNavActionId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null condition is stored as null, so on restore getString returns null, the let at
        // creation does nothing, and the counter is consulted again.
        outState.putString(MRZ_CONDITION, mrzCondition)
    }

    override fun onDestroyView() {
        AppLogger.logDebug(TAG, "onDestroyView")
        // The bitmaps live on the view model, so they are recycled when the view goes, unless a
        // configuration change makes a new view that shows them again.
        if (activity?.isChangingConfigurations != true) {
            AppLogger.logDebug(TAG, "Recycling images")
            // After this, showDebugImage's isRecycled check hides the debug overlay if the same
            // output is shown again.
            viewModel.previewOutput?.debugBitmap?.recycle()
            viewModel.previewOutput?.finalBitmap?.recycle()
        }
        // The bitmaps are recycled before super, while the view model is still reachable through
        // the fragment.
        super.onDestroyView()
    }

    companion object {
        /**
         * Matches the name passed to BaseFragment, so log lines from this class and from the base
         * share one tag.
         */
        private const val TAG = "SDLT_PreF"
        /**
         * Bundle key that links onSaveInstanceState to the restore in onCreateView.
         */
        private const val MRZ_CONDITION = "mrzCondition"
    }
}
