/*
 * Loads the idd_model.tflite asset and runs it on one input buffer. runInference builds a new
 * IddOutput on each call, maps output indices 0 and 1 to that object's two FLOAT32 buffers, and
 * lets model.run fill them in place. Each result therefore has its own buffers and shares none
 * with earlier calls.
 */
package com.dalratix.docv.capturesdk.ml;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class IddModel {

    public final org.tensorflow.lite.support.model.Model model;

    public IddModel(Context context, org.tensorflow.lite.support.model.Model.Options options) {
        try {
            model = org.tensorflow.lite.support.model.Model.createModel(context, "idd_model.tflite", options);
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

    public class IddOutput {

        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer primaryBuffer;
        public org.tensorflow.lite.support.tensorbuffer.TensorBuffer secondaryBuffer;

        public IddOutput(org.tensorflow.lite.support.model.Model model) {
            primaryBuffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(0), org.tensorflow.lite.DataType.FLOAT32);
            secondaryBuffer = org.tensorflow.lite.support.tensorbuffer.TensorBuffer.createFixedSize(model.getOutputTensorShape(1), org.tensorflow.lite.DataType.FLOAT32);
        }
    }

    public IddOutput runInference(org.tensorflow.lite.support.tensorbuffer.TensorBuffer buffer) {
        IddOutput iddOutput = new IddOutput(model);

        // The input's backing buffer is passed as input 0, so its size must match the model's
        // first input tensor.
        final Object[] inputs = {buffer.getBuffer()};

        final Map<Integer, Object> outputs = new HashMap<>();
        // The map keys are output tensor indices, and they match the shapes each buffer was sized
        // from in IddOutput.
        outputs.put(0, iddOutput.primaryBuffer.getBuffer());
        outputs.put(1, iddOutput.secondaryBuffer.getBuffer());

        model.run(inputs, outputs);

        return iddOutput;
    }
}
