/*
 * Short name the ml/ wrappers use for the TFLite support library's TensorBuffer; hands on to the served class.
 */
package org.tensorflow.lite.support.tensorbuffer;

import java.nio.ByteBuffer;

import org.tensorflow.lite.DataType;

public final class a {
    private final TensorBuffer buffer;

    private a(TensorBuffer buffer) {
        this.buffer = buffer;
    }

    public static a c(int[] shape, DataType dataType) {
        return new a(TensorBuffer.createFixedSize(shape, dataType));
    }

    public ByteBuffer d() {
        return buffer.getBuffer();
    }
}
