/*
 * Stand-in for OpenCV's Mat under its renamed package (OpenCV's Android build has no JVM natives): an
 * image held as ARGB pixels, filled from a Bitmap by org.dalratix.android.Utils. The perspective crop
 * itself is done on Bitmaps with Android's Matrix.setPolyToPoly (common/utils/CornerUtils.kt).
 */
package org.dalratix.core;

public class Mat {
    public int rows;
    public int cols;
    public int[] pixels = new int[0];

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    /** Frees the pixels. */
    public void release() {
        rows = 0;
        cols = 0;
        pixels = new int[0];
    }
}
