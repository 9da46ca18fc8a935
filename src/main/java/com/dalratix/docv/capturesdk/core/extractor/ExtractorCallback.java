package com.dalratix.docv.capturesdk.core.extractor;

import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData;

public interface ExtractorCallback {

    void onRead(ExtractedData extracted, boolean found);

    final class ExtractorCallbackDefaults {
        /**
         * Always forwards null data. If the 2 bit of mask is set, found becomes false.
         */
        public static void onRead(ExtractorCallback callback, ExtractedData extracted, boolean found, int mask, Object marker) {
            if ((mask & 2) != 0) {
                found = false;
            }
            callback.onRead(null, found);
        }
    }
}
