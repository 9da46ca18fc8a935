/*
 * Turns a barcode reader's result into a FinalOutputProcessData and hands it to an
 * ExtractionListener. When a barcode was found, the result goes out at once. Otherwise a
 * FaceReader is started on the capture's final bitmap, with a FaceCallback that holds the same
 * output object.
 */
package com.dalratix.docv.capturesdk.core.extractor;

import com.dalratix.docv.capturesdk.common.logger.AppLogger;
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData;
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData;

public final class BarcodeCallback implements ExtractorCallback {

    public final long startTime;
    public final ExtractionSource source;
    public final ExtractionListener callback;

    public BarcodeCallback(long callbackTimestamp, ExtractionSource source, ExtractionListener callback) {
        this.startTime = callbackTimestamp;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onRead(ExtractedData extracted, boolean found) {
        // Elapsed time since the pipeline started, stored in the output. For example, a start of
        // 1000 and a current time of 1350 gives 350 ms.
        long pipelineTime = System.currentTimeMillis() - startTime;
        AppLogger.logDebug("SDLT_FOE", "Barcode data onRead callback in: " + pipelineTime + " ms");

        if (extracted != null) {
            extracted.location = source.location;
        }

        FinalOutputProcessData outputProcessData = new FinalOutputProcessData(extracted, null, found, false, false, pipelineTime);

        if (found) {
            callback.onResult(outputProcessData);
        } else {
            // No barcode read: look for a face on the captured image instead
            new FaceReader(source.capture.getFinalBitmap(), new FaceCallback(outputProcessData, callback), 2).start();
        }
    }
}
