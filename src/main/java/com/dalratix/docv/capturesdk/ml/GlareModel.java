/*
 * Loads the glare_model.tflite asset into a TensorFlow Lite support Model with the caller's
 * options. GlareOutput prepares two FLOAT32 buffers, one for each of output tensors 0 and 1, and
 * nothing in this class runs the model.
 */
package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

public final class GlareModel {

    public final org.tensorflow.lite.support.model.Model model;

    public GlareModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            model = org.tensorflow.lite.support.model.Model.createModel(context, "glare_model.tflite", options);
            // Built only for its side effects; the metadata object is not kept.
            new org.tensorflow.lite.support.metadata.MetadataExtractor(model.getData());
        } catch (Throwable runtimeException) {
            throw rethrowUnchecked(runtimeException);
        }
    }

    /**
     * The cast to T is erased, so a checked exception such as an IOException leaves without a
     * throws clause. The method never returns; its RuntimeException return type only lets callers
     * write throw, so the compiler sees that the final field is never left unassigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class GlareOutput {

        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer primaryBuffer;
        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer secondaryBuffer;

        public GlareOutput(org.tensorflow.lite.support.model.Model model) {
            primaryBuffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(0), org.tensorflow.lite.DataType.FLOAT32);
            secondaryBuffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(1), org.tensorflow.lite.DataType.FLOAT32);
        }
    }
}
