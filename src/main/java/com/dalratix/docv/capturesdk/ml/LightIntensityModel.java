package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

/**
 * Wraps light_intensity_model.tflite loaded with the caller's options. Failures propagate as the
 * original throwable.
 */
public final class LightIntensityModel {

    public final org.tensorflow.lite.support.model.b model;

    public LightIntensityModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            model = org.tensorflow.lite.support.model.b.b(context, "light_intensity_model.tflite", options);
            // Built only for its side effects; the metadata object is not kept.
            new org.tensorflow.lite.support.metadata.b(model.d());
        } catch (Throwable runtimeException) {
            throw rethrowUnchecked(runtimeException);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class LightIntensityOutput {

        public org.tensorflow.lite.support.tensorbuffer.a buffer;

        /**
         * A single FLOAT32 buffer is built from model.e(0) of the model passed in.
         */
        public LightIntensityOutput(org.tensorflow.lite.support.model.b model) {
            buffer = org.tensorflow.lite.support.tensorbuffer.a.c(model.e(0), org.tensorflow.lite.a.FLOAT32);
        }
    }
}
