/*
 * Short name the ml/ wrappers use for the TFLite support library's Model; hands on to the served class.
 */
package org.tensorflow.lite.support.model;

import android.content.Context;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.Map;

public final class b {
    private final Model model;

    private b(Model model) {
        this.model = model;
    }

    public static b b(Context context, String modelPath, Model.Options options) throws IOException {
        return new b(Model.createModel(context, modelPath, options));
    }

    public MappedByteBuffer d() {
        return model.getData();
    }

    public int[] e(int outputIndex) {
        return model.getOutputTensorShape(outputIndex);
    }

    public void f(Object[] inputs, Map<Integer, Object> outputs) {
        model.run(inputs, outputs);
    }

    public void close() {
        model.close();
    }
}
