/*
 * Builds one folder per scan type under the app's files directory, then turns each metric's
 * scaled-down bitmap into a PNG named after its detection type, and logs the folder once all are
 * written.
 */
package com.dalratix.docv.capturesdk.feature.preview.helper

import android.content.Context
import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.DetectionMetric
import java.io.File

/**
 * Writes the frames the checks of a capture looked at, one PNG per check, to
 * files/dalratix_debug/<scan type>/ of the app.
 */
internal class PreviewDebugger(
    private val context: Context,
    private val scanType: ScanType,
    private val metrics: List<DetectionMetric>
) {
    fun export() {
        // mkdirs also makes the missing parent folder, and its result is not checked.
        val dir = File(context.filesDir, "dalratix_debug/${scanType.value}").apply { mkdirs() }
        metrics.forEach { metric ->
            metric.originalScaledDownBitmap?.takeIf { !it.isRecycled }?.let { bitmap ->
                File(dir, "${metric.detectionType.name.lowercase()}.png").outputStream().use {
                    // PNG is lossless, so the quality of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
        }
        AppLogger.logInfo("SDLT_PD", "debug images written to $dir")
    }
}
