/*
 * Receives the final extraction result for the scanner fragment and passes it on together with the
 * captured output. Unless the fragment is stopped, it clears the processing flag, rotates the
 * output bitmap for LICENSE_FRONT scans that report a non-zero face rotation, logs any derived
 * event data and then calls handleOutput.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.utils.ImageUtils
import com.dalratix.docv.capturesdk.common.utils.getEventDataFromExtractedData
import com.dalratix.docv.capturesdk.core.extractor.ExtractionListener
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedFace
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output

internal class ExtractionResultHandler(
    private val fragment: ScannerFragment,
    private val output: Output
) : ExtractionListener {

    override fun onResult(finalOutputProcessData: FinalOutputProcessData) {
        // A stopped fragment only logs its message, so the processing flag and the output stay
        // untouched.
        if (fragment.isStopped) {
            AppLogger.logInfo("SDLT_SF", fragment.message)
            return
        }

        fragment.setProcessing(false)
        val eventData = getEventDataFromExtractedData(fragment.scanType, finalOutputProcessData)
        val extractedData = finalOutputProcessData.data
        if (fragment.scanType == ScanType.LICENSE_FRONT && extractedData is ExtractedFace && extractedData.rotation != 0f) {
            val rotatedBitmap: Bitmap =
                ImageUtils.rotateBitmap(output.finalBitmap, extractedData.rotation)
            // The previous bitmap is recycled and the field then points at the rotated result,
            // which is the bitmap handleOutput receives.
            output.finalBitmap.recycle()
            output.finalBitmap = rotatedBitmap
        }
        // Event logging is skipped when no event data is derived from the result.
        eventData?.let {
            fragment.logEvent(
                it.first,
                *it.second.toTypedArray()
            )
        }
        fragment.handleOutput(output, finalOutputProcessData)
    }

}
