/*
 * Loads the light_intensity_model.tflite asset into a TensorFlow Lite support Model with the
 * caller's options, and rethrows any loading failure unchecked through rethrowUnchecked.
 * LightIntensityOutput is a non-static inner class, so creating one needs an enclosing
 * LightIntensityModel, though its buffer shape comes from whichever Model is passed in.
 */
package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

public final class LightIntensityModel {

    public final org.tensorflow.lite.support.model.Model model;

    public LightIntensityModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            // createModel reads the named file from the app's assets, so the file must be packaged
            // there or construction throws.
            model = org.tensorflow.lite.support.model.Model.createModel(context, "light_intensity_model.tflite", options);
            // Built only for its side effects; the metadata object is not kept.
            new org.tensorflow.lite.support.metadata.MetadataExtractor(model.getData());
        } catch (Throwable runtimeException) {
            throw rethrowUnchecked(runtimeException);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class LightIntensityOutput {

        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer buffer;

        /**
         * A single FLOAT32 buffer is built from model.getOutputTensorShape(0) of the model passed in.
         */
        public LightIntensityOutput(org.tensorflow.lite.support.model.Model model) {
            buffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(0), org.tensorflow.lite.DataType.FLOAT32);
        }
    }
}
