/*
 * Wraps an MRZ reader's result into a FinalOutputProcessData and forwards it to the
 * ExtractionListener straight away, whether or not anything was found. It matches BarcodeCallback
 * except that a miss starts no face search.
 */
package com.dalratix.docv.capturesdk.core.extractor;

import com.dalratix.docv.capturesdk.common.logger.AppLogger;
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData;
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData;

public final class MrzCallback implements ExtractorCallback {

    public final long startTime;
    public final ExtractionSource source;
    public final ExtractionListener callback;

    public MrzCallback(long callbackTimestamp, ExtractionSource source, ExtractionListener callback) {
        this.startTime = callbackTimestamp;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onRead(ExtractedData extracted, boolean found) {
        long pipelineTime = System.currentTimeMillis() - startTime;
        AppLogger.logDebug("SDLT_FOE", "MrzReader data onRead callback in: " + pipelineTime + " ms");

        // A null result is still forwarded, only without the source location, and found is passed
        // through as reported.
        if (extracted != null) {
            extracted.location = source.location;
        }

        FinalOutputProcessData outputProcessData = new FinalOutputProcessData(extracted, null, found, false, false, pipelineTime);
        callback.onResult(outputProcessData);
    }
}
