/*
 * Completes a FinalOutputProcessData, such as the one BarcodeCallback builds when no barcode is
 * read. It records on that object whether a face was found and attaches a one-element Face list
 * when the reader returned an ExtractedFace. It then passes the same mutated object to the
 * listener.
 */
package com.dalratix.docv.capturesdk.core.extractor;

import com.dalratix.docv.capturesdk.common.analytics.model.Face;
import com.dalratix.docv.capturesdk.common.logger.AppLogger;
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData;
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedFace;
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData;

import kotlin.collections.CollectionsKt;

public final class FaceCallback implements ExtractorCallback {

    public final FinalOutputProcessData data;
    public final ExtractionListener callback;

    public FaceCallback(FinalOutputProcessData data, ExtractionListener callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onRead(ExtractedData extracted, boolean found) {
        AppLogger.logDebug("SDLT_FOE", "Face reader response for back id - face found?: " + found);
        data.setFaceFound(found);

        // If found is false, or the data is not an ExtractedFace, the face list is left as it was
        // and only the found flag changes.
        if (found && extracted instanceof ExtractedFace) {
            ExtractedFace face = (ExtractedFace) extracted;
            data.setFace(CollectionsKt.listOf(new Face(null, true, 1.0, (int) (face.faceMetric))));
        }

        callback.onResult(data);
    }
}
