/*
 * Short name the ml/ wrappers use for TensorFlow Lite's DataType; hands on to the served enum.
 */
package org.tensorflow.lite;

public final class a {
    public static final DataType FLOAT32 = DataType.FLOAT32;
}
