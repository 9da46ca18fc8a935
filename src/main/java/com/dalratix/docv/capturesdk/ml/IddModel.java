package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps idd_model.tflite loaded with the caller's options and runs it through runInference.
 */
public final class IddModel {

    public final org.tensorflow.lite.support.model.b model;

    public IddModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            model = org.tensorflow.lite.support.model.b.b(context, "idd_model.tflite", options);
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

    public class IddOutput {

        public org.tensorflow.lite.support.tensorbuffer.a primaryBuffer;
        public org.tensorflow.lite.support.tensorbuffer.a secondaryBuffer;

        public IddOutput(org.tensorflow.lite.support.model.b model) {
            primaryBuffer = org.tensorflow.lite.support.tensorbuffer.a.c(model.e(0), org.tensorflow.lite.a.FLOAT32);
            secondaryBuffer = org.tensorflow.lite.support.tensorbuffer.a.c(model.e(1), org.tensorflow.lite.a.FLOAT32);
        }
    }

    /**
     * Each call allocates a fresh IddOutput, so results from earlier calls are not overwritten.
     */
    public IddOutput runInference(org.tensorflow.lite.support.tensorbuffer.a buffer) {
        IddOutput iddOutput = new IddOutput(model);

        final Object[] inputs = {buffer.d()};

        final Map<Integer, Object> outputs = new HashMap<>();
        // Keys 0 and 1 match the indexes used to build primaryBuffer and secondaryBuffer. Swapping
        // them swaps the two results.
        outputs.put(0, iddOutput.primaryBuffer.d());
        outputs.put(1, iddOutput.secondaryBuffer.d());

        // The returned IddOutput holds the buffers passed here as outputs.
        model.f(inputs, outputs);

        return iddOutput;
    }
}
