package com.dalratix.docv.capturesdk.core.extractor;

import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData;

public interface ExtractorCallback {

    void onRead(ExtractedData e, boolean result);

    final class ExtractorCallbackDefaults {
        /**
         * Always forwards null data. If the 2 bit of mask is set, result becomes false.
         */
        public static void onRead(ExtractorCallback callback, ExtractedData e, boolean result, int mask, Object marker) {
            if ((mask & 2) != 0) {
                result = false;
            }
            callback.onRead(null, result);
        }
    }
}
