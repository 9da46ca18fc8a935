/*
 * Loads the blur_model.tflite asset into a TensorFlow Lite support Model with the caller's options
 * and keeps it in model. Any failure during loading, including checked exceptions, is rethrown
 * unchecked. BlurOutput allocates a FLOAT32 buffer shaped like output tensor 0, ready to be handed
 * to the model as an output.
 */
package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

public final class BlurModel {

    public final org.tensorflow.lite.support.model.Model model;

    public BlurModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            model = org.tensorflow.lite.support.model.Model.createModel(context, "blur_model.tflite", options);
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

    public class BlurOutput {

        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer buffer;

        public BlurOutput(org.tensorflow.lite.support.model.Model model) {
            buffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(0), org.tensorflow.lite.DataType.FLOAT32);
        }
    }
}
