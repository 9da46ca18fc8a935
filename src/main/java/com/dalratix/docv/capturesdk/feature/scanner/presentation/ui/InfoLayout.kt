/*
 * Shows scanner guidance in a primary text, a secondary text and an icon, choosing the texts and
 * their visibility from the detection state. showWarning maps each DetectionCallback to a layout:
 * blur, glare and low brightness show both texts, with the icon only when the primary text is not
 * blank; corner failure and capturing show only the primary text; face states go through a
 * throttled selfie guide. The other public methods let callers set specific states directly. Texts
 * come from the session's screen configuration, except the English selfie guide, which uses string
 * resources.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.model.stepup.Screens
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.utils.getAlignAllCornerText
import com.dalratix.docv.capturesdk.common.utils.getGuidingMessageForSelfie
import com.dalratix.docv.capturesdk.common.utils.getKeepSteadyText
import com.dalratix.docv.capturesdk.common.utils.getManualCapturePrimaryText
import com.dalratix.docv.capturesdk.common.utils.getManualCaptureSecondaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningBlurPrimaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningBlurSecondaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningDarkPrimaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningDarkSecondaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningGlarePrimaryText
import com.dalratix.docv.capturesdk.common.utils.getWarningGlareSecondaryText
import com.dalratix.docv.capturesdk.common.utils.isLanguageEnglish
import com.dalratix.docv.capturesdk.common.utils.setupText
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.scanner.data.DetectionCallback

/**
 * Shows scanner guidance as a primary text, a secondary text and an icon, all inflated from
 * dalratix_info_layout into this layout.
 */
internal class InfoLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These are declared before view but still resolve, because all four are lazy; init forces
     * view, and each child is looked up once on first access.
     */
    private val tvPrimaryInfo by lazy { view.findViewById<TextView>(R.id.tvPrimaryInfo) }
    private val tvSecondaryInfo by lazy { view.findViewById<TextView>(R.id.tvSecondaryInfo) }
    private val imgInfo by lazy { view.findViewById<ImageView>(R.id.imgInfo) }
    /**
     * The view is inflated with attachToRoot false, so init has to add it as a child itself.
     */
    private val view by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.dalratix_info_layout, this, false
        )
    }

    /**
     * Time of the last selfie guide update; it stays null until the first one, which lets the
     * first face state show at once.
     */
    private var lastSecondaryUpdateMillis: Long? = null

    init {
        addView(view)
    }

    /**
     * Each branch sets visibility itself because an earlier state may have hidden any view; for
     * example, after CAPTURING hides the secondary text, a later BLUR_DETECTED shows it again
     * through showBothTexts.
     */
    fun showWarning(
        scanType: ScanType,
        detection: DetectionCallback,
        sm: SessionManager
    ) {
        when (detection) {
            DetectionCallback.BLUR_DETECTED -> {
                val screens = sm.config().screens
                val blurText = getWarningBlurPrimaryText(scanType, screens)
                tvPrimaryInfo.text = blurText
                // A blank primary text hides the icon, but both texts are still made visible.
                if (blurText.isBlank()) hideImage() else showImage()
                showBothTexts()

                val blurMessage = getWarningBlurSecondaryText(scanType, screens)
                tvSecondaryInfo.text = blurMessage
            }

            DetectionCallback.CORNER_DETECTION_FAILED -> {
                val screens = sm.config().screens
                showPrimaryText()
                hideImage()
                hideSecondaryText()

                val alignCornerText = getAlignAllCornerText(scanType, screens)
                tvPrimaryInfo.text = alignCornerText
            }

            DetectionCallback.GLARE_DETECTED -> {
                val screens = sm.config().screens
                val glareText = getWarningGlarePrimaryText(scanType, screens)
                tvPrimaryInfo.text = glareText
                // Same rule as for blur: the icon follows whether the primary text is blank.
                if (glareText.isBlank()) hideImage()
                else showImage()

                showBothTexts()
                val glareMessage = getWarningGlareSecondaryText(scanType, screens)
                tvSecondaryInfo.text = glareMessage
            }

            DetectionCallback.LOW_BRIGHTNESS -> {
                val screens = sm.config().screens
                val darknessText = getWarningDarkPrimaryText(scanType, screens)
                tvPrimaryInfo.text = darknessText
                // The same icon rule applies to the low brightness texts.
                if (darknessText.isBlank()) hideImage()
                else showImage()
                showBothTexts()

                val darknessMessage = getWarningDarkSecondaryText(scanType, screens)
                tvSecondaryInfo.text = darknessMessage
            }

            // Only the keep-steady text stays visible while capturing; the icon and the secondary
            // text are hidden.
            DetectionCallback.CAPTURING -> {
                val screens = sm.config().screens
                showPrimaryText()
                hideImage()
                hideSecondaryText()

                val keepSteadyText = getKeepSteadyText(scanType, screens)
                tvPrimaryInfo.text = keepSteadyText
            }

            DetectionCallback.FACE_NOT_FOUND, DetectionCallback.FACE_NOT_ALIGNED, DetectionCallback.FACE_TOO_SMALL, DetectionCallback.FACE_ORIENTATION_WRONG,
            DetectionCallback.READY_FOR_SELFIE_CAPTURE -> {
                // Selfie guidance is refreshed at most once per second
                lastSecondaryUpdateMillis?.let {
                    // Strictly more than 1000 ms must pass: with a last update at 10 000 ms, a
                    // call at 11 000 ms is dropped and one at 11 001 ms is shown. Dropped states
                    // are not queued.
                    if (System.currentTimeMillis() - it > 1000) {
                        showSelfieGuide(detection, sm)
                    }
                } ?: showSelfieGuide(detection, sm)
            }

            else -> {
                // Any other detection leaves the current texts and visibility as they are.
                AppLogger.logInfo("SDLT_SIL", "showWarning - unhandled type")
            }
        }
    }

    /**
     * Shows only the secondary text. In English the string resource depends on the callback; in
     * other languages the single configured photo alignment label is used for every callback. It
     * records the time that showWarning checks for throttling.
     */
    private fun showSelfieGuide(
        callback: DetectionCallback, sm: SessionManager
    ) {
        tvSecondaryInfo.visibility = VISIBLE
        tvPrimaryInfo.visibility = GONE
        hideImage()
        val text = if (SessionManager.language.isLanguageEnglish()) {
            context.getString(getGuidingMessageForSelfie(callback))
        } else sm.config().screens.selfieCapture.photoAlignmentText.label
        tvSecondaryInfo.text = text
        lastSecondaryUpdateMillis = System.currentTimeMillis()
    }

    /**
     * Uses the same layout as the selfie guide but does not update the throttle timestamp, so a
     * following face state may still show at once.
     */
    fun showMessage(message: String) {
        tvSecondaryInfo.visibility = VISIBLE
        tvPrimaryInfo.visibility = GONE
        hideImage()
        tvSecondaryInfo.text = message
    }

    /**
     * Gives the same result as the CORNER_DETECTION_FAILED branch, but takes screens directly
     * instead of reading them from a SessionManager.
     */
    fun showAlignCornersText(scanType: ScanType, screens: Screens) {
        showPrimaryText()
        hideImage()
        hideSecondaryText()

        val alignCornerText = getAlignAllCornerText(scanType, screens)
        tvPrimaryInfo.text = alignCornerText
    }

    fun setSecondaryText(tvText: String, textColor: String) {
        // Only the secondary text changes; the primary text and the icon keep their current
        // visibility.
        tvSecondaryInfo.setupText(tvText, textColor, VISIBLE)
    }

    private fun hideImage() {
        imgInfo.visibility = GONE
    }

    fun hideSecondaryText() {
        tvSecondaryInfo.visibility = GONE
    }

    /**
     * Both texts are shown with the icon hidden, and both texts come from the configured screens.
     */
    fun showManualCapture(scanType: ScanType, screens: Screens) {
        showBothTexts()
        hideImage()
        tvPrimaryInfo.text = getManualCapturePrimaryText(scanType, screens)
        tvSecondaryInfo.text = getManualCaptureSecondaryText(scanType, screens)
    }

    /**
     * Tints the icon dalratix_black. The primary text's visibility is not changed here.
     */
    fun showPrimaryTextWithImage(text: String, textColor: String) {
        imgInfo.setColorFilter(ContextCompat.getColor(context, R.color.dalratix_black))
        tvPrimaryInfo.setupText(text, textColor, VISIBLE)
        showImage()
    }

    fun showPrimaryText() {
        tvPrimaryInfo.visibility = VISIBLE
    }

    private fun showImage() {
        imgInfo.visibility = VISIBLE
    }

    private fun showBothTexts() {
        tvPrimaryInfo.visibility = VISIBLE
        tvSecondaryInfo.visibility = VISIBLE
    }

}
