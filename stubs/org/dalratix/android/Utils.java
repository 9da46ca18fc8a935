/*
 * Stand-in for OpenCV's Android Utils under its renamed package: copies pixels between a Bitmap and the
 * stand-in Mat.
 */
package org.dalratix.android;

import android.graphics.Bitmap;

import org.dalratix.core.Mat;

public final class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        mat.cols = bitmap.getWidth();
        mat.rows = bitmap.getHeight();
        mat.pixels = new int[mat.cols * mat.rows];
        bitmap.getPixels(mat.pixels, 0, mat.cols, 0, 0, mat.cols, mat.rows);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        bitmap.setPixels(mat.pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
