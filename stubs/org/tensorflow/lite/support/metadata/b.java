/*
 * Short name the ml/ wrappers use for the TFLite support library's MetadataExtractor (the served class).
 */
package org.tensorflow.lite.support.metadata;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class b extends MetadataExtractor {
    public b(ByteBuffer buffer) throws IOException {
        super(buffer);
    }
}
